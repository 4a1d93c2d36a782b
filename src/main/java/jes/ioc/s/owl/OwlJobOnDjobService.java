/*
 * Exposes runJob as a @DjobService entry point and forwards it to the factory's synchronous
 * runJob4OwlTask. The arguments are reordered to jobId, resume, dataDate, and a null resume fails
 * on unboxing.
 */
package jes.ioc.s.owl;

import jes.pub.annotation.DjobService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *  这是一个动态任务服务示例
 *
 */
@Service
@DjobService
public class OwlJobOnDjobService {

	@Autowired
	private OwlJobFactoryService factoryService;

	public void runJob(String dataDate, Boolean resume,String owlJobId) {
		factoryService.runJob4OwlTask(owlJobId, resume, dataDate);
	}
}
