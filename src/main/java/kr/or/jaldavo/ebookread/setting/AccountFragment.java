/*
 * Shows the library account screen: a titled list backed by AccountAdapter, with a back button.
 * Each time its view is created it registers a receiver on the host activity for the
 * ACCOUNT_REFRESH action, and that receiver sets a new adapter so every row is rebuilt from
 * Library.libraries. The receiver is also kept in a static field and returned by
 * getBroadcastReceiver.
 */
package kr.or.jaldavo.ebookread.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.Util;

public class AccountFragment extends Fragment {
    private TextView mTvTitle;
    private ImageButton mTvBack;
    private ListView mLvAccount;
    /**
     * Holds the receiver from the most recent onCreateView, so a later view creation overwrites
     * it.
     */
    private static BroadcastReceiver mStaticBroadcastReceiver;

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored; a fresh adapter is set instead of notifying the old
            // one, so every row is rebound.
            if (intent.getAction().equals("kr.or.jaldavo.ebookread.ACCOUNT_REFRESH")) {
                mLvAccount.setAdapter(new AccountAdapter(getActivity()));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.account, null);

        mTvTitle = ((TextView)rootView.findViewById(R.id.title));
        mTvBack = ((ImageButton)rootView.findViewById(R.id.back_btn));
        mLvAccount = (ListView)rootView.findViewById(R.id.titled_list);

        IntentFilter f = new IntentFilter();
        f.addAction("kr.or.jaldavo.ebookread.ACCOUNT_REFRESH");
        // Registration is on the host activity rather than the fragment, and it happens again on
        // each onCreateView.
        getActivity().registerReceiver(mBroadcastReceiver, f);
        mStaticBroadcastReceiver = mBroadcastReceiver;

        mTvTitle.setText("도서관 계정관리");
        Util.enableBackButtonForFragment(getActivity(), this, mTvBack);
        mLvAccount.setAdapter(new AccountAdapter(this.getActivity()));
        mLvAccount.setDivider(null);

        return rootView;
    }

    public static BroadcastReceiver getBroadcastReceiver() {
        return mStaticBroadcastReceiver;
    }

}
