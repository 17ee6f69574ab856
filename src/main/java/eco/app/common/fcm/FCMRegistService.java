/*
 * When Firebase refreshes the instance ID token, fetches the new token and hands it to
 * CommonUtil.setPushToken with this service as context.
 */
package eco.app.common.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import eco.app.com.util.CommonUtil;

public class FCMRegistService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        CommonUtil.setPushToken(this, refreshedToken);
    }
}
