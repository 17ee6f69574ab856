/*
 * Caches a row's library-name and login-button TextViews for AccountAdapter's view reuse.
 */
package kr.or.jaldavo.ebookread.setting;

import android.widget.TextView;

class AccountHolder {
    public TextView tvLibname;
    public TextView tvLogin;
}
