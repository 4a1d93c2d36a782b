package jes.pub.runtime.dao;

import java.util.List;

/**
 * The items of a MyBatis batch and what to do with each through mapper M.
 */
public interface BatchHandler<M, T> {

	List<T> getDatas();

	void doIt(M mapper, T data);
}
