/*
 * Wraps a MaterialDialog.Builder so app code can set up and show material-style dialogs through
 * one builder type that also guards the final show call. The constructor creates the inner builder
 * from a Context. Every setter passes its arguments unchanged to the builder method of the same
 * name and returns this, so calls chain and all settings collect in that one inner builder. The
 * three getters read values back from the inner builder. show() is the only way to get a dialog
 * out: it builds a MaterialDialog from the collected settings, tries to display it, and hands any
 * failure to BuglyLogUtils instead of throwing.
 */
package callara.client.android.uilibrary.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.afollestad.materialdialogs.Theme;

import callara.client.android.utils.BuglyLogUtils;

import java.text.NumberFormat;
import java.util.Collection;

/**
 * 对话框构建类
 */

public class DraviDorDialogBuilder {

    /**
     * The single inner builder that holds all settings. It is assigned only in the constructor, so
     * each wrapper instance stands for one set of settings, and each call to show() builds from
     * whatever this builder holds at that moment.
     */
    private MaterialDialog.Builder mBuilder;

    /**
     * Reads the Context back from the inner builder rather than keeping a second reference in this
     * class. Callers can use it to resolve resources while preparing arguments for the setters
     * below.
     */
    public final Context getContext() {
        return this.mBuilder.getContext();
    }

    /**
     * Delegates to the inner builder without caching, so the result is whatever the builder holds
     * at call time, including the effect of earlier itemsColor calls on this wrapper.
     */
    public final int getItemColor() {
        return this.mBuilder.getItemColor();
    }

    /**
     * The inner builder is created right away, so the getters and every setter can be used
     * immediately after construction. The context must be non-null because resource ids and theme
     * attributes passed to the Res and Attr setters can only be resolved against a Context.
     */
    public DraviDorDialogBuilder(@NonNull Context context) {
        mBuilder = new MaterialDialog.Builder(context);
    }

    /**
     * Returns the regular typeface currently held by the inner builder, which the typeface
     * overloads below can set.
     */
    public final Typeface getRegularFont() {
        return this.mBuilder.getRegularFont();
    }

    /**
     * Sets the title from a string resource id. The CharSequence overload below takes literal text
     * instead; both forward to the matching builder method and return this.
     */
    public DraviDorDialogBuilder title(@StringRes int titleRes) {
        mBuilder.title(titleRes);
        return this;
    }

    public DraviDorDialogBuilder title(@NonNull CharSequence title) {
        mBuilder.title(title);
        return this;
    }

    public DraviDorDialogBuilder titleGravity(@NonNull GravityEnum gravity) {
        mBuilder.titleGravity(gravity);
        return this;
    }

    public DraviDorDialogBuilder buttonRippleColor(@ColorInt int color) {
        mBuilder.buttonRippleColor(color);
        return this;
    }

    public DraviDorDialogBuilder buttonRippleColorRes(@ColorRes int color) {
        mBuilder.buttonRippleColorRes(color);
        return this;
    }

    public DraviDorDialogBuilder buttonRippleColorAttr(@AttrRes int color) {
        mBuilder.buttonRippleColorAttr(color);
        return this;
    }

    /**
     * Title color follows the same three-form pattern described at buttonRippleColor.
     */
    public DraviDorDialogBuilder titleColor(@ColorInt int color) {
        mBuilder.titleColor(color);
        return this;
    }

    public DraviDorDialogBuilder titleColorRes(@ColorRes int colorRes) {
        mBuilder.titleColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder titleColorAttr(@AttrRes int colorAttr) {
        mBuilder.titleColorAttr(colorAttr);
        return this;
    }

    /**
     * There are two overloads, one taking Typeface objects and one taking String values. Per the
     * annotations, either argument may be null in both forms. The regular one can be read back
     * through getRegularFont.
     */
    public DraviDorDialogBuilder typeface(@Nullable Typeface regularTypeface, @Nullable Typeface mediumTypeface) {
        mBuilder.typeface(regularTypeface, mediumTypeface);
        return this;
    }

    public DraviDorDialogBuilder typeface(@Nullable String regular, @Nullable String medium) {
        mBuilder.typeface(regular, medium);
        return this;
    }

    /**
     * The icon can be given as a Drawable, a drawable resource id or a theme attribute id. The
     * related sizing calls are maxIconSize, maxIconSizeRes and limitIconToDefaultSize further
     * down.
     */
    public DraviDorDialogBuilder icon(@NonNull Drawable drawable) {
        mBuilder.icon(drawable);
        return this;
    }

    public DraviDorDialogBuilder iconRes(@DrawableRes int res) {
        mBuilder.iconRes(res);
        return this;
    }

    public DraviDorDialogBuilder iconAttr(@AttrRes int attr) {
        mBuilder.iconAttr(attr);
        return this;
    }

    public DraviDorDialogBuilder content(@StringRes int contentRes) {
        mBuilder.content(contentRes);
        return this;
    }

    public DraviDorDialogBuilder content(@NonNull CharSequence content) {
        mBuilder.content(content);
        return this;
    }

    /**
     * The resource id and formatArgs are forwarded together, and the placeholders in that string
     * are filled from the arguments. For example, a resource "%1$d files" with formatArgs 3 gives
     * "3 files".
     */
    public DraviDorDialogBuilder content(@StringRes int contentRes, Object... formatArgs) {
        mBuilder.content(contentRes, formatArgs);
        return this;
    }

    /**
     * Content color follows the same ColorInt, ColorRes and AttrRes pattern as the title color.
     */
    public DraviDorDialogBuilder contentColor(@ColorInt int color) {
        mBuilder.contentColor(color);
        return this;
    }

    public DraviDorDialogBuilder contentColorRes(@ColorRes int colorRes) {
        mBuilder.contentColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder contentColorAttr(@AttrRes int colorAttr) {
        mBuilder.contentColorAttr(colorAttr);
        return this;
    }

    public DraviDorDialogBuilder contentGravity(@NonNull GravityEnum gravity) {
        mBuilder.contentGravity(gravity);
        return this;
    }

    /**
     * The multiplier is forwarded unchanged. For example, 1.5f asks for one and a half times the
     * normal spacing between content lines.
     */
    public DraviDorDialogBuilder contentLineSpacing(float multiplier) {
        mBuilder.contentLineSpacing(multiplier);
        return this;
    }

    /**
     * List items can be supplied three ways: as any Collection, as an array resource id, or as
     * varargs CharSequence. Pair them with itemsCallback, itemsCallbackSingleChoice or
     * itemsCallbackMultiChoice to react to a selection.
     */
    public DraviDorDialogBuilder items(@NonNull Collection items) {
        mBuilder.items(items);
        return this;
    }

    public DraviDorDialogBuilder items(@ArrayRes int itemsRes) {
        mBuilder.items(itemsRes);
        return this;
    }

    public DraviDorDialogBuilder items(@NonNull CharSequence... items) {
        mBuilder.items(items);
        return this;
    }

    public DraviDorDialogBuilder itemsCallback(@NonNull MaterialDialog.ListCallback callback) {
        mBuilder.itemsCallback(callback);
        return this;
    }

    public DraviDorDialogBuilder itemsColor(@ColorInt int color) {
        mBuilder.itemsColor(color);
        return this;
    }

    public DraviDorDialogBuilder itemsColorRes(@ColorRes int colorRes) {
        mBuilder.itemsColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder itemsColorAttr(@AttrRes int colorAttr) {
        mBuilder.itemsColorAttr(colorAttr);
        return this;
    }

    public DraviDorDialogBuilder itemsGravity(@NonNull GravityEnum gravity) {
        mBuilder.itemsGravity(gravity);
        return this;
    }

    public DraviDorDialogBuilder itemsIds(@NonNull int[] itemIds) {
        mBuilder.itemsIds(itemIds);
        return this;
    }

    public DraviDorDialogBuilder itemsIds(@ArrayRes int itemIdsRes) {
        mBuilder.itemsIds(itemIdsRes);
        return this;
    }

    public DraviDorDialogBuilder buttonsGravity(@NonNull GravityEnum gravity) {
        mBuilder.buttonsGravity(gravity);
        return this;
    }

    /**
     * selectedIndex is forwarded as the position chosen at the start. The callback must be
     * non-null and uses the library's single-choice listener type.
     */
    public DraviDorDialogBuilder itemsCallbackSingleChoice(int selectedIndex, @NonNull MaterialDialog.ListCallbackSingleChoice callback) {
        mBuilder.itemsCallbackSingleChoice(selectedIndex, callback);
        return this;
    }

    public DraviDorDialogBuilder alwaysCallSingleChoiceCallback() {
        mBuilder.alwaysCallSingleChoiceCallback();
        return this;
    }

    /**
     * selectedIndices may be null per the annotation. It is a boxed Integer array, not int[], so
     * preselecting positions 0 and 2 is written new Integer[]{0, 2}.
     */
    public DraviDorDialogBuilder itemsCallbackMultiChoice(@Nullable Integer[] selectedIndices, @NonNull MaterialDialog.ListCallbackMultiChoice callback) {
        mBuilder.itemsCallbackMultiChoice(selectedIndices, callback);
        return this;
    }

    /**
     * Takes boxed varargs and may be null. The call itemsDisabledIndices(1, 3) passes the array
     * {1, 3} to the builder unchanged.
     */
    public DraviDorDialogBuilder itemsDisabledIndices(@Nullable Integer... disabledIndices) {
        mBuilder.itemsDisabledIndices(disabledIndices);
        return this;
    }

    public DraviDorDialogBuilder alwaysCallMultiChoiceCallback() {
        mBuilder.alwaysCallMultiChoiceCallback();
        return this;
    }

    public DraviDorDialogBuilder positiveText(@StringRes int positiveRes) {
        mBuilder.positiveText(positiveRes);
        return this;
    }

    public DraviDorDialogBuilder positiveText(@NonNull CharSequence message) {
        mBuilder.positiveText(message);
        return this;
    }

    public DraviDorDialogBuilder positiveColor(@ColorInt int color) {
        mBuilder.positiveColor(color);
        return this;
    }

    public DraviDorDialogBuilder positiveColorRes(@ColorRes int colorRes) {
        mBuilder.positiveColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder positiveColorAttr(@AttrRes int colorAttr) {
        mBuilder.positiveColorAttr(colorAttr);
        return this;
    }

    public DraviDorDialogBuilder positiveColor(@NonNull ColorStateList colors) {
        mBuilder.positiveColor(colors);
        return this;
    }

    public DraviDorDialogBuilder neutralText(@StringRes int neutralRes) {
        mBuilder.neutralText(neutralRes);
        return this;
    }

    public DraviDorDialogBuilder neutralText(@NonNull CharSequence message) {
        mBuilder.neutralText(message);
        return this;
    }

    public DraviDorDialogBuilder negativeColor(@ColorInt int color) {
        mBuilder.negativeColor(color);
        return this;
    }

    public DraviDorDialogBuilder negativeColorRes(@ColorRes int colorRes) {
        mBuilder.negativeColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder negativeColorAttr(@AttrRes int colorAttr) {
        mBuilder.negativeColorAttr(colorAttr);
        return this;
    }

    public DraviDorDialogBuilder negativeColor(@NonNull ColorStateList colors) {
        mBuilder.negativeColor(colors);
        return this;
    }

    public DraviDorDialogBuilder negativeText(@StringRes int negativeRes) {
        mBuilder.negativeText(negativeRes);
        return this;
    }

    public DraviDorDialogBuilder negativeText(@NonNull CharSequence message) {
        mBuilder.negativeText(message);
        return this;
    }

    public DraviDorDialogBuilder neutralColor(@ColorInt int color) {
        mBuilder.neutralColor(color);
        return this;
    }

    public DraviDorDialogBuilder neutralColorRes(@ColorRes int colorRes) {
        mBuilder.neutralColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder neutralColorAttr(@AttrRes int colorAttr) {
        mBuilder.neutralColorAttr(colorAttr);
        return this;
    }

    public DraviDorDialogBuilder neutralColor(@NonNull ColorStateList colors) {
        mBuilder.neutralColor(colors);
        return this;
    }

    public DraviDorDialogBuilder linkColor(@ColorInt int color) {
        mBuilder.linkColor(color);
        return this;
    }

    public DraviDorDialogBuilder linkColorRes(@ColorRes int colorRes) {
        mBuilder.linkColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder linkColorAttr(@AttrRes int colorAttr) {
        mBuilder.linkColorAttr(colorAttr);
        return this;
    }

    public DraviDorDialogBuilder linkColor(@NonNull ColorStateList colors) {
        mBuilder.linkColor(colors);
        return this;
    }

    /**
     * The selector setters take drawable resource ids. The two-argument btnSelector also names a
     * DialogAction, so it applies to that one button, while the one-argument form names none.
     */
    public DraviDorDialogBuilder listSelector(@DrawableRes int selectorRes) {
        mBuilder.listSelector(selectorRes);
        return this;
    }

    public DraviDorDialogBuilder btnSelectorStacked(@DrawableRes int selectorRes) {
        mBuilder.btnSelectorStacked(selectorRes);
        return this;
    }

    public DraviDorDialogBuilder btnSelector(@DrawableRes int selectorRes) {
        mBuilder.btnSelector(selectorRes);
        return this;
    }

    public DraviDorDialogBuilder btnSelector(@DrawableRes int selectorRes, @NonNull DialogAction which) {
        mBuilder.btnSelector(selectorRes, which);
        return this;
    }

    public DraviDorDialogBuilder btnStackedGravity(@NonNull GravityEnum gravity) {
        mBuilder.btnStackedGravity(gravity);
        return this;
    }

    /**
     * Sets a custom content view from either a layout resource id or an existing View.
     * wrapInScrollView is forwarded exactly as given in both forms.
     */
    public DraviDorDialogBuilder customView(@LayoutRes int layoutRes, boolean wrapInScrollView) {
        mBuilder.customView(layoutRes, wrapInScrollView);
        return this;
    }

    public DraviDorDialogBuilder customView(@NonNull View view, boolean wrapInScrollView) {
        mBuilder.customView(view, wrapInScrollView);
        return this;
    }

    /**
     * indeterminate and max are forwarded together. For example, progress(false, 100) asks for a
     * determinate bar out of 100. The three-argument form also forwards showMinMax.
     */
    public DraviDorDialogBuilder progress(boolean indeterminate, int max) {
        mBuilder.progress(indeterminate, max);
        return this;
    }

    public DraviDorDialogBuilder progress(boolean indeterminate, int max, boolean showMinMax) {
        mBuilder.progress(indeterminate, max, showMinMax);
        return this;
    }

    /**
     * progressNumberFormat takes a String pattern, and progressPercentFormat below takes a
     * java.text.NumberFormat. For instance, NumberFormat.getPercentInstance() formats the fraction
     * 0.25 as "25%", with the exact output depending on the locale.
     */
    public DraviDorDialogBuilder progressNumberFormat(@NonNull String format) {
        mBuilder.progressNumberFormat(format);
        return this;
    }

    public DraviDorDialogBuilder progressPercentFormat(@NonNull NumberFormat format) {
        mBuilder.progressPercentFormat(format);
        return this;
    }

    public DraviDorDialogBuilder progressIndeterminateStyle(boolean horizontal) {
        mBuilder.progressIndeterminateStyle(horizontal);
        return this;
    }

    /**
     * Widget, divider and background colors all follow the same three-form color pattern as the
     * button ripple color.
     */
    public DraviDorDialogBuilder widgetColor(@ColorInt int color) {
        mBuilder.widgetColor(color);
        return this;
    }

    public DraviDorDialogBuilder widgetColorRes(@ColorRes int colorRes) {
        mBuilder.widgetColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder widgetColorAttr(@AttrRes int colorAttr) {
        mBuilder.widgetColorAttr(colorAttr);
        return this;
    }

    public DraviDorDialogBuilder dividerColor(@ColorInt int color) {
        mBuilder.dividerColor(color);
        return this;
    }

    public DraviDorDialogBuilder dividerColorRes(@ColorRes int colorRes) {
        mBuilder.dividerColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder dividerColorAttr(@AttrRes int colorAttr) {
        mBuilder.dividerColorAttr(colorAttr);
        return this;
    }

    public DraviDorDialogBuilder backgroundColor(@ColorInt int color) {
        mBuilder.backgroundColor(color);
        return this;
    }

    public DraviDorDialogBuilder backgroundColorRes(@ColorRes int colorRes) {
        mBuilder.backgroundColorRes(colorRes);
        return this;
    }

    public DraviDorDialogBuilder backgroundColorAttr(@AttrRes int colorAttr) {
        mBuilder.backgroundColorAttr(colorAttr);
        return this;
    }

    /**
     * callback takes the library's ButtonCallback. onPositive, onNegative, onNeutral and onAny
     * each take a SingleButtonCallback. All of them are stored on the same inner builder, so they
     * carry over into every dialog that show() builds.
     */
    public DraviDorDialogBuilder callback(@NonNull MaterialDialog.ButtonCallback callback) {
        mBuilder.callback(callback);
        return this;
    }

    public DraviDorDialogBuilder onPositive(@NonNull MaterialDialog.SingleButtonCallback callback) {
        mBuilder.onPositive(callback);
        return this;
    }

    public DraviDorDialogBuilder onNegative(@NonNull MaterialDialog.SingleButtonCallback callback) {
        mBuilder.onNegative(callback);
        return this;
    }

    public DraviDorDialogBuilder onNeutral(@NonNull MaterialDialog.SingleButtonCallback callback) {
        mBuilder.onNeutral(callback);
        return this;
    }

    public DraviDorDialogBuilder onAny(@NonNull MaterialDialog.SingleButtonCallback callback) {
        mBuilder.onAny(callback);
        return this;
    }

    public DraviDorDialogBuilder theme(@NonNull Theme theme) {
        mBuilder.theme(theme);
        return this;
    }

    /**
     * cancelable, canceledOnTouchOutside and autoDismiss are plain booleans forwarded as given.
     * They can be combined with cancelListener and dismissListener further down.
     */
    public DraviDorDialogBuilder cancelable(boolean cancelable) {
        mBuilder.cancelable(cancelable);
        return this;
    }

    public DraviDorDialogBuilder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mBuilder.canceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public DraviDorDialogBuilder autoDismiss(boolean dismiss) {
        mBuilder.autoDismiss(dismiss);
        return this;
    }

    /**
     * Supplies a RecyclerView adapter for the list area. layoutManager may be null per the
     * annotation, in which case null is what the builder receives.
     */
    public DraviDorDialogBuilder adapter(@NonNull RecyclerView.Adapter<?> adapter, @Nullable RecyclerView.LayoutManager layoutManager) {
        mBuilder.adapter(adapter, layoutManager);
        return this;
    }

    public DraviDorDialogBuilder limitIconToDefaultSize() {
        mBuilder.limitIconToDefaultSize();
        return this;
    }

    /**
     * maxIconSize takes a size in pixels, while maxIconSizeRes takes a dimension resource id. For
     * example, on a screen with density 2.0 a 24dp dimension resolves to 48 px, so there
     * maxIconSize(48) and a 24dp resource describe the same limit.
     */
    public DraviDorDialogBuilder maxIconSize(int sizePx) {
        mBuilder.maxIconSize(sizePx);
        return this;
    }

    public DraviDorDialogBuilder maxIconSizeRes(@DimenRes int sizeRes) {
        mBuilder.maxIconSizeRes(sizeRes);
        return this;
    }

    /**
     * The listener setters take the standard DialogInterface listener types, must be non-null, and
     * forward the listener unchanged.
     */
    public DraviDorDialogBuilder showListener(@NonNull DialogInterface.OnShowListener listener) {
        mBuilder.showListener(listener);
        return this;
    }

    public DraviDorDialogBuilder dismissListener(@NonNull DialogInterface.OnDismissListener listener) {
        mBuilder.dismissListener(listener);
        return this;
    }

    public DraviDorDialogBuilder cancelListener(@NonNull DialogInterface.OnCancelListener listener) {
        mBuilder.cancelListener(listener);
        return this;
    }

    public DraviDorDialogBuilder keyListener(@NonNull DialogInterface.OnKeyListener listener) {
        mBuilder.keyListener(listener);
        return this;
    }

    public DraviDorDialogBuilder stackingBehavior(@NonNull StackingBehavior behavior) {
        mBuilder.stackingBehavior(behavior);
        return this;
    }

    /**
     * There are four input overloads. hint and prefill come either as nullable CharSequence values
     * or as string resource ids, and each kind exists with and without allowEmptyInput. The
     * callback is required in every form.
     */
    public DraviDorDialogBuilder input(@Nullable CharSequence hint, @Nullable CharSequence prefill, boolean allowEmptyInput, @NonNull MaterialDialog.InputCallback callback) {
        mBuilder.input(hint, prefill, allowEmptyInput, callback);
        return this;
    }

    public DraviDorDialogBuilder input(@Nullable CharSequence hint, @Nullable CharSequence prefill, @NonNull MaterialDialog.InputCallback callback) {
        mBuilder.input(hint, prefill, callback);
        return this;
    }

    public DraviDorDialogBuilder input(@StringRes int hint, @StringRes int prefill, boolean allowEmptyInput, @NonNull MaterialDialog.InputCallback callback) {
        mBuilder.input(hint, prefill, allowEmptyInput, callback);
        return this;
    }

    public DraviDorDialogBuilder input(@StringRes int hint, @StringRes int prefill, @NonNull MaterialDialog.InputCallback callback) {
        mBuilder.input(hint, prefill, callback);
        return this;
    }

    /**
     * The int is forwarded unchanged as the input type, for example an android.text.InputType
     * constant.
     */
    public DraviDorDialogBuilder inputType(int type) {
        mBuilder.inputType(type);
        return this;
    }

    public DraviDorDialogBuilder inputRange(@IntRange(from = 0, to = 2147483647L) int min, @IntRange(from = -1, to = 2147483647L) int max) {
        mBuilder.inputRange(min, max);
        return this;
    }

    public DraviDorDialogBuilder inputRange(@IntRange(from = 0, to = 2147483647L) int min, @IntRange(from = -1, to = 2147483647L) int max, @ColorInt int errorColor) {
        mBuilder.inputRange(min, max, errorColor);
        return this;
    }

    /**
     * This resource variant declares max from 1 rather than -1, so unlike inputRange it does not
     * admit -1. Its errorColor is a color resource id, not a resolved color.
     */
    public DraviDorDialogBuilder inputRangeRes(@IntRange(from = 0, to = 2147483647L) int min, @IntRange(from = 1, to = 2147483647L) int max, @ColorRes int errorColor) {
        mBuilder.inputRangeRes(min, max, errorColor);
        return this;
    }

    public DraviDorDialogBuilder alwaysCallInputCallback() {
        mBuilder.alwaysCallInputCallback();
        return this;
    }

    /**
     * Per the annotation, this must be called on the UI thread. It builds a new MaterialDialog on
     * every call, so calling it twice gives two separate dialog objects built from the same
     * settings.
     */
    @UiThread
    public MaterialDialog show() {
        MaterialDialog dialog = mBuilder.build();
        try {
            // Any Throwable raised while showing, Errors included, is caught and handed to
            // BuglyLogUtils.postCatchedException instead of being propagated, so callers see no
            // exception from this step.
            dialog.show();
        } catch (Throwable throwable) {
            BuglyLogUtils.postCatchedException(throwable);
        }
        // The dialog is returned whether or not showing succeeded. After a caught failure the
        // caller holds a dialog that may not be on screen, so check isShowing() before relying on
        // that.
        return dialog;
    }
}
