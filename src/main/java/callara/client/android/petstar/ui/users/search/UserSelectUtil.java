/*
 * Helpers shared by the user-picker screens for starting the next picker, returning the chosen
 * user and relaying results. Each picker is started with the current activity's extras copied in,
 * so the message id and preview reach every screen in the chain. handleUserSelect reads those
 * extras to decide whether to confirm before selecting. setResult then copies them into the result
 * next to the "user" extra and finishes the activity.
 */
package callara.client.android.petstar.ui.users.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.DialogModule;

public class UserSelectUtil {
    public static final String KEY_MESSAGE_MODE_ID = "messageModelId";
    public static final String KEY_MESSAGE_PREVIEW = "messagePreView";
    public static final String KEY_FACE_ID = "faceId";
    public static final int REQUEST_CODE_CHOICE_USER = 2448;
    public static final int REQUEST_CODE_CHOICE_USER_FROM_THIRD_SHARE = 2449;

    /**
     * A message counts as present when its id is non-zero. A missing key reads as 0, so it counts
     * as absent.
     */
    private static boolean hasMessagePreview(Bundle bundle){
        if(bundle == null){
            return false;
        }
        return bundle.getLong(KEY_MESSAGE_MODE_ID,0) != 0;
    }

    /**
     * Expects a non-null bundle. An absent preview yields the given default.
     */
    private static String getMessagePreView(Bundle bundle){
        return bundle.getString(KEY_MESSAGE_PREVIEW,"");
    }

    /**
     * A null bundle leaves the intent unchanged. The same intent is returned so calls can be
     * chained.
     */
    public static Intent setData(Intent intent, Bundle bundle){
        if(bundle != null){
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * The result carries the user plus every extra this activity was launched with, so the caller
     * sees the message id and preview again.
     */
    private static void setResult(Activity activity, UserBean userBean){
        Intent intent = new Intent();
        intent.putExtra("user", userBean);
        setData(intent,activity.getIntent().getExtras());
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();
    }

    public static void onActivityResult(Activity activity, final int requestCode, int resultCode, Intent data){
        // Only an OK result with data on REQUEST_CODE_CHOICE_USER is relayed, as a copy of the
        // child's intent. Anything else is ignored.
        if(requestCode==UserSelectUtil.REQUEST_CODE_CHOICE_USER && resultCode == Activity.RESULT_OK && data != null){
            activity.setResult(Activity.RESULT_OK,new Intent(data));
            activity.finish();
        }
    }

    static void startActivityForChoiceUser(final Activity activity, final Class<?> clazz, final int requestCode) {
        if(activity == null){
            return;
        }
        // A missing launching intent results in no extras being forwarded.
        activity.startActivityForResult(setData(new Intent(activity, clazz),activity.getIntent() == null ? null:activity.getIntent().getExtras()), requestCode);
    }

    static void startActivityForChoiceUserInType(final Activity activity, final Class<?> clazz, final int type, final int requestCode) {
        if(activity == null){
            return;
        }
        // Also adds the type and request code, which ForwardMessageUsersListActivity reads from
        // its intent.
        activity.startActivityForResult(setData(new Intent(activity, clazz),activity.getIntent() == null ? null:activity.getIntent().getExtras())
                .putExtra("type",type).putExtra("requestCode",requestCode), requestCode);
    }

    static void handleUserSelect(final Activity activity, DialogModule dialogModule, final UserBean userBean){
        if(activity == null){
            return;
        }

        // With a message id present, the dialog's title contains the user's display name and its
        // body shows the preview. Only the positive callback finishes the activity, since the
        // other callback is null, so the dialogModule argument must be non-null on this path.
        if (activity.getIntent() != null && hasMessagePreview(activity.getIntent().getExtras())) {
            dialogModule.showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1105), userBean.getDisplayName()), getMessagePreView(activity.getIntent().getExtras()),
                    PetStringUtil.getString(R.string.pet_text_1172), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            setResult(activity,userBean);
                        }
                    }, null);
        } else {
         // Without a message to forward, the user is returned immediately with no dialog.
         setResult(activity,userBean);
        }
    }
}
