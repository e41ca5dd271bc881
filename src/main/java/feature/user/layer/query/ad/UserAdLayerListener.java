/*
 * Gets the result of UserDataManager's ad layer query.
 */
package feature.user.layer.query.ad;

import app.userdata.ResultCallback;

public interface UserAdLayerListener extends ResultCallback {
}
