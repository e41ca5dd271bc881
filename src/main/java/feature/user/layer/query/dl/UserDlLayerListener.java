/*
 * Gets the result of UserDataManager's dl layer query.
 */
package feature.user.layer.query.dl;

import app.userdata.ResultCallback;

public interface UserDlLayerListener extends ResultCallback {
}
