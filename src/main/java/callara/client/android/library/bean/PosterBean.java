/*
 * Wraps a single post of one of several kinds behind the Poster interface, and the int type field
 * chooses the concrete bean. The constructor stores the moment bean and keeps a
 * GsonUtils-converted form of it in post. On its first call, each typed getter turns post into a
 * JSON string, parses that into its own bean class and caches the result. getPoster dispatches on
 * type to one of these getters, and the Poster methods forward to whatever it returns, falling
 * back to null or 0.
 */
package callara.client.android.library.bean;

import callara.client.android.support.GsonUtils;

import java.util.List;

public class PosterBean implements Poster {

    /**
     * Codes for the type field. getPoster maps each of the seven codes to one typed getter, and
     * any other value yields no inner poster.
     */
    public static class PosterType {
        public static final int TYPE_HELP = 1;
        public static final int TYPE_ADOPT = 2;
        public static final int TYPE_MATE = 3;
        public static final int TYPE_MOMENT = 4;
        public static final int TYPE_SHARE = 5;
        public static final int TYPE_WALK = 6;
        public static final int TYPE_JOIN = 7;
    }

    /**
     * Starts as TYPE_MOMENT, matching the bean the constructor receives. If a caller sets another
     * code, the getters convert post into that kind instead.
     */
    public int type = PosterType.TYPE_MOMENT;

    /**
     * Shared source for every lazy conversion below; it is set once, in the constructor.
     */
    public Object post;

    /**
     * Per-kind caches filled by the matching getter. A null entry means the bean is not yet
     * converted or the conversion gave null; in either case the next call tries again.
     */
    private ExpertHelpBean expertHelpBean;
    private AdoptDetailBean adoptDetailBean;
    private MateDetailBean mateDetailBean;
    private MomentPostBean momentPostBean;
    private MomentJoinBean momentJoinBean;
    private ShareBean shareBean;
    private WalkPostBean walkPostBean;

    /**
     * momentPostBean is stored directly, so getMomentPostBean returns the passed object without a
     * parse round trip.
     */
    public PosterBean(MomentPostBean momentPostBean) {
        post = GsonUtils.getInstance().parse(momentPostBean);
        this.momentPostBean = momentPostBean;
    }

    public ShareBean getShareBean() {
        if (shareBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            shareBean = GsonUtils.getInstance().parseIfNull(ShareBean.class, json);
        }
        return shareBean;
    }

    public ExpertHelpBean getExpertHelpBean() {
        if (expertHelpBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            expertHelpBean = GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, json);
        }
        return expertHelpBean;
    }

    public MomentPostBean getMomentPostBean() {
        if (momentPostBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            momentPostBean = GsonUtils.getInstance().parseIfNull(MomentPostBean.class, json);
        }
        return momentPostBean;
    }

    public AdoptDetailBean getAdoptDetailBean() {
        if (adoptDetailBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            adoptDetailBean = GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, json);
        }
        return adoptDetailBean;
    }

    public MateDetailBean getMateDetailBean() {
        if (mateDetailBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            mateDetailBean = GsonUtils.getInstance().parseIfNull(MateDetailBean.class, json);
        }
        return mateDetailBean;
    }

    public WalkPostBean getWalkPostBean() {
        if (walkPostBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            walkPostBean = GsonUtils.getInstance().parseIfNull(WalkPostBean.class, json);
        }
        return walkPostBean;
    }

    public MomentJoinBean getMomentJoinBean() {
        if (momentJoinBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            momentJoinBean = GsonUtils.getInstance().parseIfNull(MomentJoinBean.class, json);
        }
        return momentJoinBean;
    }

    /**
     * Returns the cached bean for the current type, for example getWalkPostBean() for type 6. An
     * unknown type gives null, which every Poster method below turns into null or 0.
     */
    private Poster getPoster() {
        switch (type) {
            case PosterType.TYPE_HELP:
                return getExpertHelpBean();
            case PosterType.TYPE_ADOPT:
                return getAdoptDetailBean();
            case PosterType.TYPE_MATE:
                return getMateDetailBean();
            case PosterType.TYPE_MOMENT:
                return getMomentPostBean();
            case PosterType.TYPE_SHARE:
                return getShareBean();
            case PosterType.TYPE_WALK:
                return getWalkPostBean();
            case PosterType.TYPE_JOIN:
                return getMomentJoinBean();
        }
        return null;
    }

    /**
     * Only moment and share posts yield images here. For the other five types the result is null,
     * not an empty list. getVideoUri and getThumbUri use the same split.
     */
    public List<ImageUrlBean> getImages() {
        switch (type) {
            case PosterType.TYPE_MOMENT:
                return getMomentPostBean().getImages();
            case PosterType.TYPE_SHARE:
                return getShareBean().getImages();
        }
        return null;
    }

    public String getVideoUri() {
        switch (type) {
            case PosterType.TYPE_MOMENT:
                return getMomentPostBean().getVideoUrl();
            case PosterType.TYPE_SHARE:
                return getShareBean().getVideoUrl();
        }
        return null;
    }

    public String getThumbUri() {
        switch (type) {
            case PosterType.TYPE_MOMENT:
                return getMomentPostBean().getImageUrl();
            case PosterType.TYPE_SHARE:
                return getShareBean().getImageUrl();
        }
        return null;
    }

    /**
     * getPoster is called twice here. Once the first call has cached a non-null bean, both calls
     * see the same object.
     */
    @Override
    public String getImageUrl() {
        if (getPoster() != null) {
            return getPoster().getImageUrl();
        }
        return null;
    }

    @Override
    public int getImageCount() {
        if (getPoster() != null) {
            return getPoster().getImageCount();
        }
        return 0;
    }

    @Override
    public String getContent() {
        if (getPoster() != null) {
            return getPoster().getContent();
        }
        return null;
    }

    @Override
    public long getCreateTime() {
        if (getPoster() != null) {
            return getPoster().getCreateTime();
        }
        return 0;
    }

    /**
     * True only when the forwarded count is positive, so an unknown type or a kind with no images
     * gives false.
     */
    public boolean hasImage() {
        return getImageCount() > 0;
    }

    @Override
    public long getId() {
        if (getPoster() != null) {
            return getPoster().getId();
        }
        return 0;
    }

    /**
     * A video needs both the kind's own video flag and an image. Only share, moment and adopt
     * types are checked; every other type reports false.
     */
    public boolean isVideo() {
        if (type == PosterType.TYPE_SHARE) {
            ShareBean shareBean = getShareBean();
            return shareBean.isVideo() && shareBean.hasImage();
        }
        if (type == PosterType.TYPE_MOMENT) {
            MomentPostBean momentPostBean = getMomentPostBean();
            return momentPostBean.isVideo() && momentPostBean.hasImage();
        }
        if (type == PosterType.TYPE_ADOPT) {
            AdoptDetailBean adoptDetailBean = getAdoptDetailBean();
            return adoptDetailBean.isVideo() && adoptDetailBean.hasImage();
        }
        return false;
    }
}
