/*
 * An Epoxy adapter whose model list is split into three ordered sections, headers then items then
 * footers, followed by two status rows: a loading model and a load-more model. Three linked lists
 * record which adapter models belong to each section and in what order, and the section sizes are
 * used to compute adapter positions. The add, insert and replace methods place each model relative
 * to the section neighbours and re-append the status rows, so those rows stay after the content.
 * The setup methods switch the visible status row by showing one and hiding the other. Base-class
 * mutators are overridden and deprecated because models added through them are recorded in no
 * section.
 */
package callara.client.android.uilibrary.epoxy;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.BoundViewHolders;
import com.airbnb.epoxy.EpoxyAdapter;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.utils.java.collections.Lists;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class YCEpoxyAdapter extends EpoxyAdapter {

    /**
     * The section lists mirror slices of the base list, so item i sits at adapter position
     * getHeaderModelsCount() + i; replaceItemModels relies on this, so a content model must not
     * reach the base list without being recorded here too.
     */
    private LinkedList<EpoxyModel<?>> allHeaderModels = new LinkedList<EpoxyModel<?>>();
    private LinkedList<EpoxyModel<?>> allItemModels = new LinkedList<EpoxyModel<?>>();
    private LinkedList<EpoxyModel<?>> allFooterModels = new LinkedList<EpoxyModel<?>>();

    /**
     * These two rows belong to no section; they are removed and re-appended around content changes
     * so they follow the footers.
     */
    private LoadingModel loadingModel;
    private LoadMoreModel loadMoreModel;

    public YCEpoxyAdapter(LoadingModel loadingModel, LoadMoreModel loadMoreModel) {
        this.loadingModel = loadingModel;
        this.loadMoreModel = loadMoreModel;

        // Both rows start in the list hidden, so the setup methods later only change their content
        // and visibility instead of inserting rows.
        super.addModel(loadingModel);
        hideModel(loadingModel);

        super.addModel(loadMoreModel);
        hideModel(loadMoreModel);
    }

    /**
     * recycle the children when the RecyclerView is detached
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // only LinearLayoutManager support it yet
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setRecycleChildrenOnDetach(true);
        }
    }

    /**
     * Each setup method follows one order: configure the row's content, show it, notify its
     * position so it rebinds, then hide the other status row so only one is visible. super is used
     * so the base notify runs, not the position-checked override below.
     */
    public void setupLoading() {
        loadingModel.setupLoading();
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);

        hideModel(loadMoreModel);
    }

    public void setupLoading(String loadingMsg) {
        loadingModel.setupLoading(loadingMsg);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);

        hideModel(loadMoreModel);
    }

    /**
     * Empty and failure states reuse the loading row, optionally with button text, rather than
     * adding another row.
     */
    public void setupLoadEmpty(String text) {
        loadingModel.setupLoadEmpty(text);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);

        hideModel(loadMoreModel);
    }

    public void setupLoadEmpty(String text, String buttonText) {
        loadingModel.setupLoadEmpty(text, buttonText);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);

        hideModel(loadMoreModel);
    }

    public void setupLoadFailure(String text) {
        loadingModel.setupLoadFail(text);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);

        hideModel(loadMoreModel);
    }

    public void setupLoadFailure(String text, String buttonText) {
        loadingModel.setupLoadFail(text, buttonText);
        showModel(loadingModel);
        super.notifyModelChanged(loadingModel);

        hideModel(loadMoreModel);
    }

    /**
     * The load-more row carries the "has more" state here and the "no more" state in setupLoadEnd;
     * the loading row is hidden in both.
     */
    public void setupLoadHasMore() {
        loadMoreModel.setupLoadMore();
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);

        hideModel(loadingModel);
    }

    public void setupLoadHasMore(String loadMsg) {
        loadMoreModel.setupLoadMore(loadMsg);
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);

        hideModel(loadingModel);
    }

    /**
     * Only hides the loading row; its content and the load-more row are left as they are.
     */
    public void hideLoadingModel() {
        hideModel(loadingModel);
    }

    public void setupLoadEnd() {
        loadMoreModel.setupNotHasMore();
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);

        hideModel(loadingModel);
    }

    public void setupLoadEnd(String loadedMsg) {
        loadMoreModel.setupNotHasMore(loadedMsg);
        showModel(loadMoreModel);
        super.notifyModelChanged(loadMoreModel);

        hideModel(loadingModel);
    }

    /**
     * Empties the three sections but keeps the two status rows in the list, unlike release.
     */
    public void clearAllModels() {
        clearAllHeaderModel();
        clearAllItemModel();
        clearAllFooterModel();
    }

    public void clearAllHeaderModel() {
        if (allHeaderModels.isEmpty()) return;
        // Iterates over a copy because the overridden removeModel also removes from
        // allHeaderModels, which would change the list during the loop.
        LinkedList<EpoxyModel<?>> clearHeaderModels = new LinkedList<>(allHeaderModels);
        for (EpoxyModel<?> clearHeaderModel : clearHeaderModels) {
            removeModel(clearHeaderModel);
            allHeaderModels.remove(clearHeaderModel);
        }
    }

    public void clearAllItemModel() {
        if (allItemModels.isEmpty()) return;
        LinkedList<EpoxyModel<?>> clearItemModels = new LinkedList<>(allItemModels);
        for (EpoxyModel<?> clearItemModel : clearItemModels) {
            removeModel(clearItemModel);
            allItemModels.remove(clearItemModel);
        }
    }

    public void clearAllFooterModel() {
        if (allFooterModels.isEmpty()) return;
        LinkedList<EpoxyModel<?>> clearFooterModels = new LinkedList<>(allFooterModels);
        for (EpoxyModel<?> clearFooterModel : clearFooterModels) {
            removeModel(clearFooterModel);
            allFooterModels.remove(clearFooterModel);
        }
    }

    /**
     * Each new header goes after the last header; with no headers, before the first item; else
     * before the first footer; with all sections empty, the status rows are pulled off, the header
     * appended and the rows re-added so they stay last. Models already recorded as headers are
     * skipped, so a repeat in the arguments is inserted once.
     */
    public void addHeaderModel(EpoxyModel<?>... models) {
        if (models == null || models.length <= 0) return;
        List<EpoxyModel<?>> modelList = Lists.newArrayList(models);
        for (EpoxyModel<?> model : modelList) {
            if (!allHeaderModels.isEmpty() && allHeaderModels.contains(model)) continue;
            if (!allHeaderModels.isEmpty()) {
                super.insertModelAfter(model, allHeaderModels.get(allHeaderModels.size() - 1));
            } else {
                if (!allItemModels.isEmpty()) {
                    super.insertModelBefore(model, allItemModels.get(0));
                } else if (!allFooterModels.isEmpty()) {
                    super.insertModelBefore(model, allFooterModels.get(0));
                } else {
                    this.removeModel(loadingModel);
                    this.removeModel(loadMoreModel);

                    super.addModel(model);

                    super.addModel(loadingModel);
                    super.addModel(loadMoreModel);
                }
            }
            allHeaderModels.add(model);
        }
    }

    /**
     * Mirror of addHeaderModel for the end of the content: a footer goes after the last footer,
     * else after the last item, else after the last header, else becomes the only model ahead of
     * the status rows.
     */
    public void addFooterModel(EpoxyModel<?>... models) {
        if (models == null || models.length <= 0) return;
        List<EpoxyModel<?>> modelList = Lists.newArrayList(models);
        for (EpoxyModel<?> model : modelList) {
            if (!allFooterModels.isEmpty() && allFooterModels.contains(model)) continue;
            if (!allFooterModels.isEmpty()) {
                super.insertModelAfter(model, allFooterModels.get(allFooterModels.size() - 1));
            } else {
                if (!allItemModels.isEmpty()) {
                    super.insertModelAfter(model, allItemModels.get(allItemModels.size() - 1));
                } else if (!allHeaderModels.isEmpty()) {
                    super.insertModelAfter(model, allHeaderModels.get(allHeaderModels.size() - 1));
                } else {
                    this.removeModel(loadingModel);
                    this.removeModel(loadMoreModel);

                    super.addModel(model);

                    super.addModel(loadingModel);
                    super.addModel(loadMoreModel);
                }
            }
            allFooterModels.add(model);
        }
    }

    /**
     * To append an item after the existing items but ahead of the footers, the footers and status
     * rows are taken off, the item appended, then footers and rows re-added in order. Example: [H,
     * I1, F1, loading, loadMore] plus I2 gives [H, I1, I2, F1, loading, loadMore].
     */
    public void addItemModel(EpoxyModel<?> model) {
        if (!allItemModels.isEmpty() && allItemModels.contains(model)) return;

        // The local copy shadows the field and must be taken before clearAllFooterModel empties
        // it.
        List<EpoxyModel<?>> allFooterModels = getFooterModels();
        clearAllFooterModel();

        removeModel(loadingModel);
        removeModel(loadMoreModel);

        super.addModel(model);
        allItemModels.add(model);

        // The field is empty now, so addFooterModel puts the first footer after the item just
        // added and each later footer after the previous one.
        addFooterModel(allFooterModels.toArray(new EpoxyModel[]{}));

        super.addModel(loadingModel);
        super.addModel(loadMoreModel);
    }

    /**
     * A null or empty array becomes null, so the list overload returns without change.
     */
    public void addItemModels(EpoxyModel<?>... models) {
        List<EpoxyModel<?>> modelList = null;
        if (models != null && models.length > 0) {
            modelList = Lists.newArrayList(models);
        }
        addItemModels(modelList);
    }

    /**
     * Same reordering as addItemModel but done once for the batch; models already among the items
     * are skipped.
     */
    public void addItemModels(List<? extends EpoxyModel<?>> models) {
        if (models == null || models.isEmpty()) return;

        List<EpoxyModel<?>> allFooterModels = getFooterModels();
        clearAllFooterModel();

        removeModel(loadingModel);
        removeModel(loadMoreModel);

        List<EpoxyModel<?>> modelList = Lists.newArrayList(models);
        for (EpoxyModel<?> model : modelList) {
            if (!allItemModels.isEmpty() && allItemModels.contains(model)) continue;
            super.addModel(model);
            allItemModels.add(model);
        }

        addFooterModel(allFooterModels.toArray(new EpoxyModel[]{}));

        super.addModel(loadingModel);
        super.addModel(loadMoreModel);
    }

    /**
     * Adds tobeModel to the header section directly after beforeModel; nothing happens when
     * tobeModel is null or already a header, or beforeModel is not a header. The loop finds
     * beforeModel by identity and uses i + 1 as its slot in allHeaderModels, matching the adapter
     * insert.
     */
    public void insertHeadModelAfter(EpoxyModel<?> tobeModel, EpoxyModel<?> beforeModel) {
        if (tobeModel == null) return;
        if (!allHeaderModels.isEmpty() && allHeaderModels.contains(tobeModel)) return;
        if (allHeaderModels.isEmpty() || !allHeaderModels.contains(beforeModel)) return;

        List<EpoxyModel<?>> headerModels = new LinkedList<>(allHeaderModels);
        for (int i = 0; i < headerModels.size(); i++) {
            EpoxyModel<?> model = headerModels.get(i);
            if (model != beforeModel) continue;
            allHeaderModels.add(i + 1, tobeModel);
            super.insertModelAfter(tobeModel, beforeModel);
            return;
        }
    }

    /**
     * As insertHeadModelAfter, but the new model takes slot i, moving afterModel one slot down.
     */
    public void insertHeadModelBefore(EpoxyModel<?> tobeModel, EpoxyModel<?> afterModel) {
        if (tobeModel == null) return;
        if (!allHeaderModels.isEmpty() && allHeaderModels.contains(tobeModel)) return;
        if (allHeaderModels.isEmpty() || !allHeaderModels.contains(afterModel)) return;

        List<EpoxyModel<?>> headerModels = new LinkedList<>(allHeaderModels);
        for (int i = 0; i < headerModels.size(); i++) {
            EpoxyModel<?> model = headerModels.get(i);
            if (model != afterModel) continue;
            allHeaderModels.add(i, tobeModel);
            super.insertModelBefore(tobeModel, afterModel);
            return;
        }
    }

    /**
     * Puts the model at the start of the item section: before the first item, else after the last
     * header, else before the first footer, else just ahead of the loading row.
     */
    public void insertItemModelToFirst(EpoxyModel<?> model) {
        if (model == null) return;
        if (!allItemModels.isEmpty() && allItemModels.contains(model)) return;
        if (!allItemModels.isEmpty()) {
            super.insertModelBefore(model, allItemModels.get(0));
        } else if (!allHeaderModels.isEmpty()) {
            super.insertModelAfter(model, allHeaderModels.get(allHeaderModels.size() - 1));
        } else if (!allFooterModels.isEmpty()) {
            super.insertModelBefore(model, allFooterModels.get(0));
        } else {
            super.insertModelBefore(model, loadingModel);
        }
        allItemModels.addFirst(model);
    }

    public void insertItemModelAfter(EpoxyModel<?> tobeModel, EpoxyModel<?> beforeModel) {
        if (tobeModel == null) return;
        if (!allItemModels.isEmpty() && allItemModels.contains(tobeModel)) return;
        if (allItemModels.isEmpty() || !allItemModels.contains(beforeModel)) return;
        // The local copy shadows the field, so this.allItemModels is the one updated below.
        List<EpoxyModel<?>> allItemModels = new LinkedList<>(this.allItemModels);
        for (int i = 0; i < allItemModels.size(); i++) {
            EpoxyModel<?> model = allItemModels.get(i);
            if (model != beforeModel) continue;
            this.allItemModels.add(i + 1, tobeModel);
            insertModelAfter(tobeModel, beforeModel);
            return;
        }
    }

    /**
     * Item-section counterpart of insertHeadModelBefore, with the same null and membership checks.
     */
    public void insertItemModelBefore(EpoxyModel<?> tobeModel, EpoxyModel<?> afterModel) {
        if (tobeModel == null) return;
        if (!allItemModels.isEmpty() && allItemModels.contains(tobeModel)) return;
        if (allItemModels.isEmpty() || !allItemModels.contains(afterModel)) return;

        List<EpoxyModel<?>> allItemModels = new LinkedList<>(this.allItemModels);
        for (int i = 0; i < allItemModels.size(); i++) {
            EpoxyModel<?> model = allItemModels.get(i);
            if (model != afterModel) continue;
            this.allItemModels.add(i, tobeModel);
            super.insertModelBefore(tobeModel, afterModel);
            return;
        }
    }

    /**
     * Empty varargs become null and change nothing, whereas an empty list passed to the list
     * overload removes every item.
     */
    public void replaceItemModels(EpoxyModel<?>... models) {
        List<EpoxyModel<?>> modelList = null;
        if (models != null && models.length > 0) {
            modelList = Lists.newArrayList(models);
        }
        replaceItemModels(modelList);
    }

    /**
     * Overlapping slots are reused in place: for each index below both counts, the model at
     * adapter position getHeaderModelsCount() + i is swapped in the base list and in
     * allItemModels, and that row is notified. Extra old items are removed; extra new ones go
     * through addItemModel, which keeps footers and status rows after them. Example: 2 headers,
     * old [A, B, C], new [X, Y] puts X at position 2 and Y at 3 and removes C.
     */
    public void replaceItemModels(List<? extends EpoxyModel<?>> models) {
        if (models == null) return;
        List<EpoxyModel<?>> tobeReplaceModels = getItemModels();
        int newModelCount = models.size();
        int oldModelCount = tobeReplaceModels.size();
        // With no current items this is plain addItemModels, so footers and status rows are
        // reordered as there.
        if (oldModelCount == 0) {
            addItemModels(models);
            return;
        }
        if (newModelCount < oldModelCount) {
            for (int i = 0; i < oldModelCount; i++) {
                EpoxyModel<?> tobeReplaceModel = tobeReplaceModels.get(i);
                if (i < newModelCount) {
                    EpoxyModel<?> newModel = models.get(i);

                    // Writes straight into the base models list, so only the notifyItemChanged
                    // call tells the RecyclerView.
                    this.models.set(getHeaderModelsCount() + i, newModel);
                    allItemModels.set(i, newModel);
                    notifyItemChanged(getHeaderModelsCount() + i);
                } else {
                    removeModel(tobeReplaceModel);
                }
            }
        } else if (newModelCount > oldModelCount) {
            for (int i = 0; i < models.size(); i++) {
                EpoxyModel<?> newModel = models.get(i);
                if (i < oldModelCount) {
                    this.models.set(getHeaderModelsCount() + i, newModel);
                    allItemModels.set(i, newModel);
                    notifyItemChanged(getHeaderModelsCount() + i);
                } else {
                    addItemModel(newModel);
                }
            }
        } else if (newModelCount == oldModelCount) {
            for (int i = 0; i < oldModelCount; i++) {
                EpoxyModel<?> newModel = models.get(i);
                this.models.set(getHeaderModelsCount() + i, newModel);
                allItemModels.set(i, newModel);
                notifyItemChanged(getHeaderModelsCount() + i);
            }
        }
    }

    /**
     * Drops the model from whichever section holds it before the base removal, keeping positions
     * derived from section sizes correct; for the status rows only the base removal applies.
     */
    @Override
    public void removeModel(EpoxyModel<?> model) {
        if (allHeaderModels.contains(model)) allHeaderModels.remove(model);
        if (allItemModels.contains(model)) allItemModels.remove(model);
        if (allFooterModels.contains(model)) allFooterModels.remove(model);
        super.removeModel(model);
    }

    /**
     * Public entry points for change notification, since the overrides below are protected.
     */
    public void notifyModel(EpoxyModel<?> model) {
        notifyModelChanged(model);
    }

    public void notifyModel(EpoxyModel<?> model, Object payload) {
        notifyModelChanged(model, payload);
    }

    /**
     * Returns copies, so editing the result leaves section state unchanged.
     */
    public List<EpoxyModel<?>> getHeaderModels() {
        LinkedList<EpoxyModel<?>> newModels = new LinkedList<>(allHeaderModels);
        return newModels;
    }

    public List<EpoxyModel<?>> getItemModels() {
        LinkedList<EpoxyModel<?>> newModels = new LinkedList<>(allItemModels);
        return newModels;
    }

    public List<EpoxyModel<?>> getFooterModels() {
        LinkedList<EpoxyModel<?>> newModels = new LinkedList<>(allFooterModels);
        return newModels;
    }

    /**
     * Also the adapter position of the first item, as used in replaceItemModels.
     */
    public int getHeaderModelsCount() {
        return allHeaderModels.size();
    }

    public int getItemModelsCount() {
        return allItemModels.size();
    }

    public int getFooterModelsCount() {
        return allFooterModels.size();
    }

    public boolean hasHeaderModel() {
        return !allHeaderModels.isEmpty();
    }

    public boolean hasItemModel() {
        return !allItemModels.isEmpty();
    }

    public boolean hasFooterModel() {
        return !allFooterModels.isEmpty();
    }

    public boolean hasModels() {
        return hasHeaderModel() || hasItemModel() || hasFooterModel();
    }

    /**
     * Looks at the whole adapter list, so the two status rows count too, not only section models.
     */
    public boolean hasModel(EpoxyModel<?> model) {
        return super.getModelPosition(model) >= 0;
    }

    public int getLoadingModelPosition() {
        return getModelPosition(loadingModel);
    }

    public int getLoadMoreModelPosition() {
        return getModelPosition(loadMoreModel);
    }

    /**
     * Unlike clearAllModels this also removes the two status rows; methods that re-append them,
     * such as addItemModel, bring them back.
     */
    public void release() {
        allHeaderModels.clear();
        allItemModels.clear();
        allFooterModels.clear();

        this.removeAllModels();
    }

    /**
     * Models added through this and the other deprecated base mutators are recorded in no section
     * list, so position arithmetic like getHeaderModelsCount() + i would stop matching.
     */
    @Deprecated
    @Override
    protected void addModel(EpoxyModel<?> model) {
        super.addModel(model);
    }

    @Deprecated
    @Override
    protected void addModels(EpoxyModel<?>... models) {
        super.addModels(models);
    }

    @Deprecated
    @Override
    protected void addModels(Collection<? extends EpoxyModel<?>> models) {
        super.addModels(models);
    }

    @Deprecated
    @Override
    protected void insertModelAfter(EpoxyModel<?> modelToInsert, EpoxyModel<?> modelToInsertAfter) {
        super.insertModelAfter(modelToInsert, modelToInsertAfter);
    }

    @Deprecated
    @Override
    protected void insertModelBefore(EpoxyModel<?> modelToInsert, EpoxyModel<?> modelToInsertBefore) {
        super.insertModelBefore(modelToInsert, modelToInsertBefore);
    }

    @Deprecated
    @Override
    protected void notifyModelChanged(EpoxyModel<?> model) {
        // getModelPosition returns -1 for a model not in the list, and then no row is notified.
        int modelPosition = getModelPosition(model);
        if (modelPosition != -1) {
            notifyItemChanged(modelPosition);
        }
    }

    @Deprecated
    @Override
    protected void notifyModelChanged(EpoxyModel<?> model, @Nullable Object payload) {
        super.notifyModelChanged(model, payload);
    }

    @Deprecated
    @Override
    protected void notifyModelsChanged() {
        super.notifyModelsChanged();
    }

    @Deprecated
    @Override
    protected BoundViewHolders getBoundViewHolders() {
        return super.getBoundViewHolders();
    }

    @Deprecated
    @Override
    protected List<EpoxyModel<?>> getAllModelsAfter(EpoxyModel<?> existingModel) {
        return super.getAllModelsAfter(existingModel);
    }

    /**
     * Counts every model in the adapter list, status rows included; use the section counts for
     * content sizes.
     */
    @Deprecated
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Deprecated
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Deprecated
    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }
}
