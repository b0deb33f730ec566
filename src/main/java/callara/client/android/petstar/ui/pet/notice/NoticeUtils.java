/*
 * Maps a notice type code to its drawable, with one method for the normal icon and one for the
 * finished icon. Both use the same type cases, so a new type has to be added to both to keep the
 * pair matched.
 */
package callara.client.android.petstar.ui.pet.notice;

import callara.client.android.petstar.R;

public class NoticeUtils {
    private NoticeUtils() {
    }

    /**
     * Types 1 and 3 to 11 have their own icons. Type 0, type 2 and any unlisted code fall to the
     * default branch and get the anti-worms icon.
     */
    public static int getNoticeResourceId(int type) {
        switch (type) {
            case 1:
                return R.drawable.ic_immune;
            case 3:
                return R.drawable.ic_anti_worms_outside;
            case 4:
                return R.drawable.ic_bath;
            case 5:
                return R.drawable.ic_physical_examination;
            case 6:
                return R.drawable.ic_push_anus;
            case 7:
                return R.drawable.ic_trim_nails;
            case 8:
                return R.drawable.ic_cut_hair;
            case 9:
                return R.drawable.ic_brushing_teeth;
            case 10:
                return R.drawable.ic_clear_ear;
            case 11:
                return R.drawable.ic_clear_eyes;
            case 0:
            default:
                return R.drawable.ic_anti_worms;
        }
    }


    /**
     * Finished counterpart of getNoticeResourceId, with the same cases and the same default, so
     * each type's two icons stay paired.
     */
    public static int getNoticeFinishedResourceId(int type) {
        switch (type) {
            case 1:
                return R.drawable.ic_immune_finished;
            case 3:
                return R.drawable.ic_anti_worms_outside_finished;
            case 4:
                return R.drawable.ic_bath_finished;
            case 5:
                return R.drawable.ic_physical_examination_finished;
            case 6:
                return R.drawable.ic_push_anus_finished;
            case 7:
                return R.drawable.ic_trim_nails_finished;
            case 8:
                return R.drawable.ic_cut_hair_finished;
            case 9:
                return R.drawable.ic_brushing_teeth_finished;
            case 10:
                return R.drawable.ic_clear_ear_finished;
            case 11:
                return R.drawable.ic_clear_eyes_finished;
            case 0:
            default:
                return R.drawable.ic_anti_worms_finished;
        }
    }
}
