/*
 * Static helpers. Two of them send a follow or unfollow request for a user through the user
 * controller and register it on the given activity, reporting only errors, as a toast in the given
 * context. The third picks one of eighteen heart drawables at random.
 */
package callara.client.android.petstar.ui.dynamic;

import android.content.Context;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;

public class DynamicUtils {
    private DynamicUtils() {
    }

    /**
     * The request is registered on baseActivity, while error toasts use mContext.
     */
    public static void addAttentionRequest(final BaseActivity baseActivity, Account account, UserBean user, final Context mContext) {
        //添加关注
        baseActivity.registController(UserController.getInstance().addFriend(account, user, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException exception) {
                ToastUtils.show(mContext, exception.getDetail());
            }
        }));
    }

    public static void cancelFriendRelationRequest(final BaseActivity baseActivity, Account account, UserBean user, final Context mContext) {
        //取消关注
        baseActivity.registController(UserController.getInstance().delFriend(account, user, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException exception) {
                ToastUtils.show(mContext, exception.getDetail());
            }
        }));
    }

    public static int getRandomHeartImageResource() {
        final int[] resources = {R.drawable.ic_like_1, R.drawable.ic_like_2, R.drawable.ic_like_3, R.drawable.ic_like_4,
                R.drawable.ic_like_5, R.drawable.ic_like_6, R.drawable.ic_like_7, R.drawable.ic_like_8,
                R.drawable.ic_like_9, R.drawable.ic_like_10, R.drawable.ic_like_11, R.drawable.ic_like_12,
                R.drawable.ic_like_13, R.drawable.ic_like_14, R.drawable.ic_like_15, R.drawable.ic_like_16,
                R.drawable.ic_like_17, R.drawable.ic_like_18};
        // Math.random() times 18 rounds to a value from 0 to 18, and the modulo maps 18 back to 0.
        // For example, 0.99 × 18 = 17.82 rounds to 18 and becomes 0. Index 0 collects both
        // half-width ends, so every index from 0 to 17 covers an equal share.
        int index = (int) (Math.round(Math.random() * resources.length) % resources.length);
        if (index >= resources.length) {
            index = 0;
        }
        return resources[index];
    }
}
