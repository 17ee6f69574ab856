/*
 * Lists every library in the shared static Library.libraries list, one row each, showing its name
 * and a button that tells whether a user id is stored for it. getView binds each row and hands the
 * button to setLogonInfo. setLogonInfo attaches a login listener when the id is null or empty, and
 * a logout listener otherwise. Login opens a LoginDialog and stores the returned id and
 * registration number through AccountHelper. Logout clears the id in the in-memory list and writes
 * empty strings through AccountHelper.
 */
package kr.or.jaldavo.ebookread.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.AccountHelper;
import kr.or.jaldavo.ebookread.common.domain.Library;
import kr.or.jaldavo.ebookread.library.common.IncheonUtils;
import kr.or.jaldavo.ebookread.library.login.dialog.LoginDialog;

class AccountAdapter extends BaseAdapter{

    private FragmentActivity mActivity;
    public AccountAdapter(FragmentActivity activity) {
        mActivity = activity;
    }
    @Override
    public int getCount() {
        return Library.libraries.size();
    }

    @Override
    public Object getItem(int position) {
        return Library.libraries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; no field of the library is used.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // A new row inflates account_item and caches its two TextViews in an AccountHolder tag,
        // while a recycled row reuses that tag, so both branches end with this position's name and
        // button state.
        if(v==null) {
            AccountHolder holder = new AccountHolder();
            LayoutInflater hInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = hInflater.inflate(R.layout.account_item, null);
            TextView tvLibName = (TextView)v.findViewById(R.id.account_lib_name);
            TextView tvLogin = (TextView)v.findViewById(R.id.account_change_btn);
            tvLibName.setText(Library.libraries.get(position).getName());
            setLogonInfo(position, tvLogin);
            holder.tvLibname = tvLibName;
            holder.tvLogin = tvLogin;
            v.setTag(holder);
        }
        else {
            AccountHolder holder = (AccountHolder)v.getTag();
            holder.tvLibname.setText(Library.libraries.get(position).getName());
            setLogonInfo(position, holder.tvLogin);
        }
        return v;
    }

    /**
     * Reads the user id on every call, so calling it again after the id changes flips the button;
     * null and the empty string both mean not signed in, which matches the empty string that
     * deleteLoginInfo writes.
     */
    private void setLogonInfo(final int position, TextView tvLogin){
        String userId = Library.libraries.get(position).getUserid();
        if(userId==null || userId.equals("")){
            tvLogin.setBackgroundResource(R.drawable.noncerti);
            tvLogin.setText("인증 안함");
            tvLogin.setOnClickListener(getLoginListener(Library.libraries.get(position).getCode()));
        }
        else{
            tvLogin.setBackgroundResource(R.drawable.certi);
            tvLogin.setText("인증");
            tvLogin.setOnClickListener(getLogoutListener(position, tvLogin));
        }
    }

    private OnClickListener getLoginListener(final String libcode) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The library is looked up through AccountHelper by its code, not taken from
                // Library.libraries, and its code and name are passed to the dialog.
                final AccountHelper dbHelper = new AccountHelper(mActivity);
                Library lib = dbHelper.getLib("LIB_CODE", libcode);

                LoginDialog.Builder builder = new LoginDialog.Builder(mActivity);
                builder.setPositiveButton("로그인", new IncheonUtils.OnLoginResultListener() {
                    @Override
                    public void setLoginResult(String userId, String userPw, String registNo) {
                        // Looked up again inside the callback; the new id and registration number
                        // are stored through AccountHelper only, and nothing here changes
                        // Library.libraries or redraws the row.
                        Library lib = dbHelper.getLib("LIB_CODE", libcode);
                        dbHelper.updateUserId(lib.getCode(), userId, registNo);
                    }
                });
                builder.setNegativeButton("취소");

                builder.create(lib.getCode(), lib.getName()).show();
            }
        };
    }

    private OnClickListener getLogoutListener(final int position, final TextView tvLogin) {
        return new OnClickListener() {
            // Captured when the listener is built, so the click acts on the library that was at
            // this position when the row was bound.
            String libcode = Library.libraries.get(position).getCode();

            @Override
            public void onClick(View v) {
                // Only the first library with a matching code is cleared, and its userid must be
                // null before setLogonInfo runs so the button switches to the login state and gets
                // a login listener.
                for(Library lib: Library.libraries){
                    if(libcode.equals(lib.getCode())){
                        lib.setUserid(null);
                        break;
                    }
                }
                setLogonInfo(position, tvLogin);
                deleteLoginInfo(libcode);
                Toast.makeText(mActivity, "로그아웃 되었습니다.", Toast.LENGTH_SHORT).show();
            }
        };

    }

    /**
     * Signs out in storage by writing empty strings for both the user id and the registration
     * number, which setLogonInfo treats the same as null.
     */
    private void deleteLoginInfo(String libcode){
        AccountHelper dbHelper = new AccountHelper(mActivity);
        dbHelper.updateUserId(libcode, "", "");
    }

}
