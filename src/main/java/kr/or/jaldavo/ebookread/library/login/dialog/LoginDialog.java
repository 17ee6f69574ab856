/*
 * Builds a themed login dialog for one library and runs the login request off the UI thread. The
 * Builder collects button labels and the result listener, and create inflates the layout, wires
 * the buttons and returns the dialog. The positive button validates input and starts
 * LoginAsyncTask, which sends the library code and URL-encoded credentials through LoginNetwork.
 * On a "Y" or "L" reply it notifies the listener, dismisses the dialog and broadcasts an account
 * refresh. The Builder's loginTask field is shared by both click handlers and the task, so the
 * negative button can cancel a request in flight.
 */
package kr.or.jaldavo.ebookread.library.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.or.jaldavo.ebookread.R;
import kr.or.jaldavo.ebookread.common.domain.Path;
import kr.or.jaldavo.ebookread.library.common.IncheonUtils;
import kr.or.jaldavo.ebookread.library.login.parser.LoginNetwork;

/*
 *  기능 : 로그인 Dialog
 */
public class LoginDialog extends Dialog {

    public LoginDialog(Context context) {
        super(context);
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters must be called before create, which reads the labels and listener at that moment; a
     * label left null hides its button.
     */
    public static class Builder {
        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private IncheonUtils.OnLoginResultListener mOnLoginResultListener;
        /**
         * Set by the positive click, cleared in onPostExecute and cancelled by the negative click.
         */
        private LoginAsyncTask loginTask = null;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the positive button resource and its listener
         */
        public Builder setPositiveButton(int positiveButtonText, final IncheonUtils.OnLoginResultListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            // create attaches the positive click handler only when this listener is non-null.
            this.mOnLoginResultListener = listener;
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText, final IncheonUtils.OnLoginResultListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.mOnLoginResultListener = listener;
            return this;
        }

        /**
         * Set the negative button resource
         */
        public Builder setNegativeButton(int negativeButtonText) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            return this;
        }

        /**
         * Set the negative button text
         */
        public Builder setNegativeButton(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }


        /**
         * Create the custom dialog
         */
        public LoginDialog create(final String libCode, final String libName) {
            // libCode is sent to the server and libName goes into the title; the layout is
            // inflated and attached before the arguments are checked.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final LoginDialog dialog = new LoginDialog(context, R.style.Dialog);

            final View layout = inflater.inflate(R.layout.lib_login, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // If either argument is null, no dialog is returned and the layout built above is
            // discarded with it.
            if (libCode == null || libName == null) {
                return null;
            }

            // set the dialog title
            ((TextView) layout.findViewById(R.id.loginTitleText)).setText(libName + " 로그인");

            // set the positive button

            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                // Without a listener, the button shows its label but does nothing when tapped.
                if (mOnLoginResultListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    EditText eid = (EditText) layout.findViewById(R.id.idText);
                                    EditText epw = (EditText) layout.findViewById(R.id.passwdText);

                                    eid.setSingleLine();
                                    String id = eid.getText().toString();
                                    String pw = epw.getText().toString();

                                    // Whitespace-only input is rejected, but accepted values are
                                    // sent untrimmed, so " ab " goes to the server as " ab ".
                                    if (id.trim().length() == 0) {
                                        Toast.makeText(context, "아이디를 입력하세요", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    if (pw.trim().length() == 0) {
                                        Toast.makeText(context, "비밀번호를 입력하세요", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    ((TextView) layout.findViewById(R.id.loginResultText)).setText("");
                                    ((ProgressBar) layout.findViewById(R.id.loginProgress)).setVisibility(View.VISIBLE);

                                    // AsyncTask instances run only once, so each click creates a
                                    // new task. The argument order (layout, dialog, id, password,
                                    // libCode) fixes indexes 0 to 4 as read in doInBackground and
                                    // onPostExecute.
                                    loginTask = new LoginAsyncTask();
                                    loginTask.execute(layout, dialog, id, pw, libCode);
                                }
                            });
                }

            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // set the negative button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // cancel(true) interrupts the background thread, and a cancelled
                                // task's onPostExecute does not run, so the listener is not called
                                // after the dialog closes.
                                if (loginTask != null) {
                                    loginTask.cancel(true);
                                }

                                dialog.dismiss();
                            }
                        });
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }


            return dialog;
        }


        private class LoginAsyncTask extends AsyncTask<Object, Integer, Object[]> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Object[] doInBackground(Object... args) {

                LoginNetwork network = new LoginNetwork();

                // The request URL is the shared service base followed by the login path from the
                // url_login string resource.
                String APP_URL = new String(Path.LIB_SERVICE_URL)
                        + context.getResources().getString(R.string.url_login);

                String userId = (String) args[2];
                String userPw = (String) args[3];
                try {
                    // Only these local copies are encoded, so args[2] and args[3] keep the raw
                    // values that later go to the listener. If encoding throws, the remaining
                    // values are sent unencoded.
                    userId = URLEncoder.encode(userId, "UTF-8");
                    userPw = URLEncoder.encode(userPw, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // For libCode "A1", id "user1" and password "p&w", this gives
                // "?libCode=A1&userId=user1&userPw=p%26w". libCode is appended as given.
                String APP_PARAM = "?libCode=" + args[4] +
                        "&userId=" + userId +
                        "&userPw=" + userPw;

                String registNo = network.getLoginResult(APP_URL + APP_PARAM);


                // Slot 4 is reused to carry the reply to onPostExecute, because the library code
                // is no longer needed.
                args[4] = registNo;

                return args;

            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }

            @Override
            protected void onPostExecute(Object[] args) {
                View layout = (View) args[0];
                LoginDialog dialog = (LoginDialog) args[1];
                String registNo = (String) args[4];

                ((ProgressBar) layout.findViewById(R.id.loginProgress)).setVisibility(View.INVISIBLE);

                // Only "Y" and "L" count as success. Anything else, including null from a failed
                // request or a non-200 status, shows the error text and leaves the dialog open for
                // another try.
                if (registNo != null && (registNo.equals("Y") || registNo.equals("L"))) {

                    mOnLoginResultListener.setLoginResult((String) args[2], (String) args[3], registNo);

                    Toast.makeText(context, "인증 되었습니다.", Toast.LENGTH_LONG).show();
                    dialog.dismiss();

                    Intent intent = new Intent();
                    // The broadcast carries no extras; it only signals registered receivers to
                    // refresh account data.
                    intent.setAction("kr.or.jaldavo.ebookread.ACCOUNT_REFRESH");
                    context.sendBroadcast(intent);

                } else {
                    ((TextView) layout.findViewById(R.id.loginResultText)).setText("로그인 정보가 올바르지 않습니다.");
                }

                // Cleared so that a later negative click only dismisses the dialog.
                loginTask = null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }

    }
}
