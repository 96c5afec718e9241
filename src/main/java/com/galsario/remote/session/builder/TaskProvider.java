/*
 * Factory that builds a task for the account it is given.
 */
package com.galsario.remote.session.builder;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.task.FulongTask;

public interface TaskProvider {
    FulongTask createTask(FulongAccount account);

}
