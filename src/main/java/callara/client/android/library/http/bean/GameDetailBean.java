package callara.client.android.library.http.bean;

import callara.client.android.library.bean.GameBean;

import java.util.List;

public class GameDetailBean extends GameBean {
    public String banner;
    public String content;
    public String size;
    public List<String> imageUrls;

    /**
     * Games shown under "discover" (uiType 3) show their download size.
     */
    public boolean isFindGame() {
        return uiType == UI_TYPE_FIND_GAME_ARROW_VIEW;
    }
}
