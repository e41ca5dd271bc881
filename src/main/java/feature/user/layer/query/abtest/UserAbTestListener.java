/*
 * Gets the result of UserDataManager's abtest layer query.
 */
package feature.user.layer.query.abtest;

import app.userdata.ResultCallback;

public interface UserAbTestListener extends ResultCallback {
}
