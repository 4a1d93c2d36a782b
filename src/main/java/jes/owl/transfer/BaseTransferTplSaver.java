/*
 * Parses a template into a Transfer through the subclass's getTransfer, checks its id against
 * stored transfers and saves it, reporting the outcome in a ResultMsg. add refuses ids that
 * already exist and update refuses ids that do not. Exceptions are logged and turned into failure
 * messages rather than thrown to the caller.
 */
package jes.owl.transfer;

import jes.ioc.s.owl.TransferService;
import jes.owl.transfer.entity.Transfer;
import jes.pub.model.ResultMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTransferTplSaver {

	private static final Logger logger = LoggerFactory.getLogger(BaseTransferTplSaver.class);
	
	private TransferService transferService;

	public BaseTransferTplSaver(TransferService transferService) {
		this.transferService = transferService;
	}

	protected abstract Transfer getTransfer() throws Exception;
	
	public ResultMsg add(){
		ResultMsg result = new ResultMsg();
		Transfer transfer = null;
		try {
			// A parse failure leaves transfer null, so the save block below is skipped and the
			// parse-failure message stands.
			transfer = getTransfer();
		} catch (Exception e) {
			logger.error("", e);
			result.setSuccess(false);
			result.setMessage("模板解析失败");
		}
		if(null != transfer){
			try {
				if(transferService.transferIsExist(transfer.getTransferId())){
					result.setSuccess(false);
					result.setMessage("保存失败，编号已经存在");
				}else{
					// Success is set before saving; if saveTransfer throws, the catch resets it to
					// false with a save-failure message.
					result.setSuccess(true);
					transferService.saveTransfer(transfer);
				}	
			} catch (Exception e) {
				logger.error("", e);
				result.setSuccess(false);
				result.setMessage("保存失败");
			}
		}
		
		return result;
	}
	
	public ResultMsg update(){
		ResultMsg result = new ResultMsg();
		try {
			Transfer transfer = getTransfer();
			String transferId = transfer.getTransferId();
			if(transferService.transferIsExist(transferId)){
				transferService.saveTransfer(transfer);
				result.setSuccess(true);
			}else{
				result.setSuccess(false);
				result.setMessage("更新失败，编号不存在");
			}
		} catch (Exception e) {
			logger.error("", e);
			result.setSuccess(false);
			result.setMessage("模板解析失败");
		}
		return result;
	}
}
