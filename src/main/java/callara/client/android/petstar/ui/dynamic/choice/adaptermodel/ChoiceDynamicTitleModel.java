/*
 * Binds one DynamicBean to the title strip of a feed item and passes every tap on that strip to
 * abstract callbacks that a subclass implements. The holder looks up the title view by id once,
 * when it receives the layout named in getDefaultLayout, so bind can use it directly. bind hands
 * the bean and the subclass's isShowContent answer to ChoiceDynamicTitleView.setUp. It then
 * installs one listener whose five methods each call the matching abstract method of this model.
 * needPayload returns false, so only the plain bind overload is overridden.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.view.View;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.choice.view.ChoiceDynamicTitleView;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public abstract class ChoiceDynamicTitleModel extends YCEpoxyModelWithHolder<ChoiceDynamicTitleModel.ChoiceDynamicTitleHolder> implements IYCModel<DynamicBean> {

    /**
     * Set once in the constructor and returned by getData. Four of the five callbacks receive this
     * same bean.
     */
    private DynamicBean mDynamicBean;

    public ChoiceDynamicTitleModel(DynamicBean dynamicBean) {
        mDynamicBean = dynamicBean;
    }

    @Override
    protected ChoiceDynamicTitleHolder createNewHolder() {
        return new ChoiceDynamicTitleHolder();
    }

    @Override
    public DynamicBean getData() {
        return mDynamicBean;
    }

    @Override
    public void bind(ChoiceDynamicTitleHolder holder) {
        super.bind(holder);
        // isShowContent is asked again on every bind, so a subclass can give a different answer
        // between binds.
        holder.choiceDynamicTitleView.setUp(mDynamicBean, isShowContent(mDynamicBean));

        // A new listener is built on every bind, and it closes over this model, so taps reach this
        // model's callbacks and its mDynamicBean.
        holder.choiceDynamicTitleView.setShareTitleClickListener(new ChoiceDynamicTitleView.OnShareTitleViewListener() {
            @Override
            public void onClickShareTitle() {
                ChoiceDynamicTitleModel.this.onClickShareTitle(mDynamicBean);
            }

            @Override
            public void onClickUser() {
                ChoiceDynamicTitleModel.this.onClickUser(mDynamicBean);
            }

            @Override
            public void onClickPet() {
                ChoiceDynamicTitleModel.this.onClickPet(mDynamicBean);
            }

            @Override
            public void onClickAttention() {
                ChoiceDynamicTitleModel.this.onClickAttention(mDynamicBean);
            }

            @Override
            public void onClickTopicLink(DynamicBean dynamicBean, TopicBean topicBean) {
                ChoiceDynamicTitleModel.this.onClickTopicLink(dynamicBean, topicBean);
            }
        });
    }

    public abstract void onClickTopicLink(DynamicBean dynamicBean, TopicBean topicBean);

    public abstract boolean isShowContent(DynamicBean dynamicBean);

    public abstract void onClickShareTitle(DynamicBean dynamicBean);

    public abstract void onClickUser(DynamicBean dynamicBean);

    public abstract void onClickPet(DynamicBean dynamicBean);

    public abstract void onClickAttention(DynamicBean dynamicBean);

    @Override
    protected int getDefaultLayout() {
        return R.layout.choice_dynamic_title_model;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    class ChoiceDynamicTitleHolder extends YCEpoxyHolder {

        private ChoiceDynamicTitleView choiceDynamicTitleView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            choiceDynamicTitleView = (ChoiceDynamicTitleView) view.findViewById(R.id.title_layout);

        }
    }
}
