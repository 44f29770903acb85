package com.ixnevel.corelib.core.network.service.task;

/**
 * The homework calls (Api.instance().getTaskService()). Each area appends the calls it makes,
 * with "access-token" in the parameters.
 */
public interface TaskService {
}
