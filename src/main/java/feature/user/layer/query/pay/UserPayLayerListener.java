/*
 * Gets the result of UserDataManager's pay layer query.
 */
package feature.user.layer.query.pay;

import app.userdata.ResultCallback;

public interface UserPayLayerListener extends ResultCallback {
}
