/*
 * Builds GET request URLs for three account operations and passes each one to a parser that
 * fetches and interprets the reply. registerMember and deleteDevice go to Path.OPMS_JOIN_URL and
 * return a string result. registerDevice goes to Path.OPMS_EBOOK_URL and returns an
 * OPMSRegisterDeviceVO. User-supplied values are URL-encoded with Uri.encode.
 */
package eco.app.ebook.viewer;

import android.app.Activity;
import android.net.Uri;

import kr.or.jaldavo.ebookread.common.Util;
import kr.or.jaldavo.ebookread.common.domain.Path;

public class OPMSManager
{
    public OPMSManager()
    {

    }

    public String registerMember(String mb_id, String mb_name)
    {
        String request_url = Path.OPMS_JOIN_URL + "eco_login_SSO.asp?";
        request_url += "id=" + Uri.encode(mb_id);
        request_url += "&name=" + Uri.encode(mb_name);

        return new OPMSCommonParser().getResult(request_url);
    }

    public OPMSRegisterDeviceVO registerDevice(Activity ref_activity, String mb_id, String passwd)
    {
        String request_url = Path.OPMS_EBOOK_URL + "Member/RegDevice.aspx?";
        request_url += "mb_id=" + Uri.encode(mb_id);
        request_url += "&passwd=" + Uri.encode(passwd);
        // The device id comes from Util and is appended without encoding, unlike the id and
        // password.
        request_url += "&udid=" + Util.getDeviceId(ref_activity);
        request_url += "&device_type=Android";

        return new OPMSRegisterDeviceParser().getRegisterDeviceResult(request_url);
    }

    public String deleteDevice(Activity ref_activity)
    {
        String request_url = Path.OPMS_JOIN_URL + "device_check.asp?";
        request_url += "udid=" + Util.getDeviceId(ref_activity);

        return new OPMSCommonParser().getResult(request_url);
    }
}
