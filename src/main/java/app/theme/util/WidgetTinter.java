/*
 * Tints standard Android widgets with one accent color. It builds ColorStateLists that map
 * enabled, checked, pressed or activated states either to the accent or to gray resources for a
 * light or dark theme. On Lollipop and later these lists are applied as tint lists; on older
 * versions the widget's drawables are replaced with tinted copies. tintView, or tintViewAuto,
 * which works out the theme from the window background, sends each widget to the matching helper
 * by type. Unrecognised views get only button or background tinting.
 */
package app.theme.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.talrera.music.mp3.R;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Field;

public final class WidgetTinter {
    @Nullable
    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        if (drawable == null) return null;
        // mutate keeps the tint from spreading to other users of the same resource drawable, and
        // wrap returns a drawable that DrawableCompat can tint on every API level.
        drawable = DrawableCompat.wrap(drawable.mutate());
        // SRC_IN replaces the drawable's colors with the tint while keeping its own alpha shape.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    @Nullable
    public static Drawable tintDrawableWithList(Drawable drawable, ColorStateList colorStateList) {
        // Null passes straight through, so callers can hand in a widget's possibly-missing
        // drawable without checking it first.
        if (drawable == null) return null;
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(drawable, colorStateList);
        return drawable;
    }

    /**
     * Tints a switch's track or thumb. thumb selects the thumb or track gray resources, compat
     * marks a SwitchCompat, and isDark brightens the accent by 10% so it stands out on dark
     * backgrounds.
     */
    private static Drawable createSwitchDrawable(@NonNull Context context, @NonNull Drawable result,
                                                 @ColorInt int color, boolean thumb, boolean compat, boolean isDark) {
        if (isDark) color = ColorUtils.scaleBrightness(color, 1.1f);

        // Only a SwitchCompat track gets the accent at half alpha; thumbs and framework Switch
        // tracks keep the accent's full alpha.
        final int colorStateFilterColor =
                ColorUtils.withAlpha(color, compat && !thumb ? 0.5f : 1f);

        int disabledUncheckedColor;
        int uncheckedColor;
        if (thumb) {
            disabledUncheckedColor = ContextCompat.getColor(context, isDark ? R.color.ate_switch_thumb_disabled_dark : R.color.ate_switch_thumb_disabled_light);
            uncheckedColor = ContextCompat.getColor(context, isDark ? R.color.ate_switch_thumb_normal_dark : R.color.ate_switch_thumb_normal_light);
        } else {
            disabledUncheckedColor = ContextCompat.getColor(context, isDark ? R.color.ate_switch_track_disabled_dark : R.color.ate_switch_track_disabled_light);
            uncheckedColor = ContextCompat.getColor(context, isDark ? R.color.ate_switch_track_normal_dark : R.color.ate_switch_track_normal_light);
        }
        if (!compat) {
            // For a framework Switch the unchecked gray is made fully opaque.
            uncheckedColor = ColorUtils.makeOpaque(uncheckedColor);
        }

        // A ColorStateList uses the first row that matches, so a disabled switch always gets the
        // disabled gray, and activated or checked enabled switches get the accent.
        final ColorStateList trackColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_activated, -android.R.attr.state_checked},
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_activated},
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}
                },
                new int[]{
                        disabledUncheckedColor,
                        uncheckedColor,
                        colorStateFilterColor,
                        colorStateFilterColor
                }
        );
        result = tintDrawableWithList(result, trackColorStateList);
        return result;
    }

    /**
     * Reaches into TextView's private cursor fields by reflection. If any field is missing or
     * access fails, the exception is caught and printed, and the cursor keeps its color.
     */
    public static void tintCursor(@NonNull EditText editText, @ColorInt int color) {
        try {
            //Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            //Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            // Cursor drawing belongs to the editor object, so the cursor drawables are replaced
            // there rather than on the TextView.
            Object editor = field.get(editText);

            //Get the editor's cursor drawable field
            Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorField.setAccessible(true);

            //Load the drawables and tint them
            final Drawable[] drawables = {
                    tintDrawable(ContextCompat.getDrawable(editText.getContext(), drawableResId), color),
                    tintDrawable(ContextCompat.getDrawable(editText.getContext(), drawableResId), color)
            };
            //Set the drawables
            cursorField.set(editor, drawables);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static void tintCheckBox(CheckBox checkBox, @ColorInt int color, boolean isDark) {
        // Rows: disabled gets the theme's disabled gray, enabled and unchecked the normal gray,
        // enabled and checked the accent.
        final ColorStateList control = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}
                },
                new int[]{
                        ContextCompat.getColor(checkBox.getContext(), isDark ? R.color.ate_control_disabled_dark : R.color.ate_control_disabled_light),
                        ContextCompat.getColor(checkBox.getContext(), isDark ? R.color.ate_control_normal_dark : R.color.ate_control_normal_light),
                        color
                }
        );
        // API 21 and later tint the existing button drawable; older versions swap in the AppCompat
        // check drawable with the same state list applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(control);
        } else {
            checkBox.setButtonDrawable(tintDrawableWithList(ContextCompat.getDrawable(checkBox.getContext(), R.drawable.abc_btn_check_material), control));
        }
    }

    public static void tintEditText(@NonNull EditText editText, @ColorInt int color, boolean isDark) {
        // The final empty state set matches any state, so an enabled field that is pressed or
        // focused gets the accent, while an idle enabled field gets the normal gray.
        final ColorStateList editTextColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed, -android.R.attr.state_focused},
                        new int[]{}
                },
                new int[]{
                        ContextCompat.getColor(editText.getContext(), isDark ? R.color.ate_text_disabled_dark : R.color.ate_text_disabled_light),
                        ContextCompat.getColor(editText.getContext(), isDark ? R.color.ate_control_normal_dark : R.color.ate_control_normal_light),
                        color
                }
        );
        // AppCompatEditText is checked first because its support background tint also works below
        // API 21; other EditTexts are tinted only on API 21 and later.
        if (editText instanceof AppCompatEditText) {
            ((AppCompatEditText) editText).setSupportBackgroundTintList(editTextColorStateList);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setBackgroundTintList(editTextColorStateList);
        }
        // Cursor tinting is best-effort and runs on every API level.
        tintCursor(editText, color);
    }

    public static void tintProgressBar(@NonNull ProgressBar progressBar, @ColorInt int color, boolean skipIndeterminate) {
        // One color is used for every state.
        ColorStateList csl = ColorStateList.valueOf(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(csl);
            progressBar.setSecondaryProgressTintList(csl);
            // skipIndeterminate leaves the indeterminate animation with its own color.
            if (!skipIndeterminate) {
                progressBar.setIndeterminateTintList(csl);
            }
        } else {
            // Pre-Lollipop, color filters go straight onto the drawables, and any missing drawable
            // is skipped.
            final PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
            if (!skipIndeterminate && progressBar.getIndeterminateDrawable() != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(color, mode);
            }
            if (progressBar.getProgressDrawable() != null) {
                progressBar.getProgressDrawable().setColorFilter(color, mode);
            }
        }
    }

    public static void tintRadioButton(RadioButton radioButton, @ColorInt int color, boolean isDark) {
        // Same rows as tintCheckBox, except that the disabled gray is forced opaque here.
        ColorStateList control = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}
                },
                new int[]{
                        ColorUtils.makeOpaque(ContextCompat.getColor(radioButton.getContext(), isDark ? R.color.ate_control_disabled_dark : R.color.ate_control_disabled_light)),
                        ContextCompat.getColor(radioButton.getContext(), isDark ? R.color.ate_control_normal_dark : R.color.ate_control_normal_light),
                        color
                }
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            radioButton.setButtonTintList(control);
        else
            radioButton.setButtonDrawable(tintDrawableWithList(ContextCompat.getDrawable(radioButton.getContext(), R.drawable.abc_btn_radio_material), control));
    }

    public static void tintSeekBar(@NonNull SeekBar seekBar, @ColorInt int color, boolean isDark) {
        // The list has two rows: disabled gets the theme's disabled gray, and every enabled state
        // gets the accent.
        ColorStateList sl = createTintList(color, ContextCompat.getColor(seekBar.getContext(), isDark ? R.color.ate_control_disabled_dark : R.color.ate_control_disabled_light));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setThumbTintList(sl);
            seekBar.setProgressTintList(sl);
        } else {
            // Below API 21 the progress and thumb drawables are swapped for tinted wrapped copies;
            // a null drawable passes through as null.
            seekBar.setProgressDrawable(tintDrawableWithList(seekBar.getProgressDrawable(), sl));
            seekBar.setThumb(tintDrawableWithList(seekBar.getThumb(), sl));
        }
    }

    public static void tintSwitch(Switch v, @ColorInt int color, boolean isDark) {
        // Track and thumb are each tinted only if present; compat is false, so the track keeps
        // full accent alpha.
        if (v.getTrackDrawable() != null) {
            v.setTrackDrawable(createSwitchDrawable(v.getContext(), v.getTrackDrawable(), color, false, false, isDark));
        }
        if (v.getThumbDrawable() != null) {
            v.setThumbDrawable(createSwitchDrawable(v.getContext(), v.getThumbDrawable(), color, true, false, isDark));
        }
    }

    public static void tintSwitchCompat(SwitchCompat v, @ColorInt int color, boolean isDark) {
        // compat is true here, so the checked track is drawn at half alpha.
        if (v.getTrackDrawable() != null) {
            v.setTrackDrawable(createSwitchDrawable(v.getContext(), v.getTrackDrawable(), color, false, true, isDark));
        }
        if (v.getThumbDrawable() != null) {
            v.setThumbDrawable(createSwitchDrawable(v.getContext(), v.getThumbDrawable(), color, true, true, isDark));
        }
    }

    public static void tintView(View view, @ColorInt int color, boolean hardwareLayer, boolean isDark) {
        // When hardwareLayer is true, skipBg starts true, so the widget-specific branch is skipped
        // and only button or background tinting runs.
        boolean skipBg = hardwareLayer;
        if (!hardwareLayer) {
            if (view instanceof RadioButton) {
                tintRadioButton((RadioButton) view, color, isDark);
            } else if (view instanceof SeekBar) {
                tintSeekBar((SeekBar) view, color, isDark);
            } else if (view instanceof ProgressBar) {
                tintProgressBarSimple((ProgressBar) view, color);
            } else if (view instanceof EditText) {
                tintEditText((EditText) view, color, isDark);
            } else if (view instanceof CheckBox) {
                tintCheckBox((CheckBox) view, color, isDark);
            } else if (view instanceof ImageView && !(view instanceof FloatingActionButton)) {
                tintImageView((ImageView) view, color);
            } else if (view instanceof Switch) {
                tintSwitch((Switch) view, color, isDark);
            } else if (view instanceof SwitchCompat) {
                tintSwitchCompat((SwitchCompat) view, color, isDark);
            } else {
                // Plain Buttons, FloatingActionButtons and any other view land here and are
                // handled by the skipBg block below.
                skipBg = true;
            }

            // Ripple backgrounds are recoloured only for views a widget helper already handled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !skipBg) {
                if (view.getBackground() instanceof RippleDrawable) {
                    final RippleDrawable ripple = (RippleDrawable) view.getBackground();
                    final int ctrlHighlight = ContextCompat.getColor(view.getContext(), isDark ? R.color.ripple_material_dark : R.color.ripple_material_light);
                    final int rippleColor = ColorUtils.withAlpha(color, 0.4f);

                    // The theme ripple is used when the view is neither activated nor checked;
                    // otherwise the ripple is the accent at 40% alpha, so an opaque accent gives
                    // alpha round(255 × 0.4) = 102.
                    ripple.setColor(new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_activated, -android.R.attr.state_checked},
                                    new int[]{android.R.attr.state_activated},
                                    new int[]{android.R.attr.state_checked}
                            },
                            new int[]{ctrlHighlight, rippleColor, rippleColor}
                    ));
                }
            }
        }

        // Views not handled above only get their background tinted
        if (skipBg) {
            // Buttons and FABs are sent to tintButton with darken false; other views just get
            // their existing background tinted with SRC_IN, and views without a background are
            // left unchanged.
            if (view instanceof FloatingActionButton || view instanceof Button) {
                tintButton(view, color, false, isDark);
            } else if (view.getBackground() != null) {
                Drawable bg = view.getBackground();
                if (bg != null) {
                    // setViewBackground comes from app.theme.ThemeUtils, a different class from
                    // the ThemeUtils in this package.
                    app.theme.ThemeUtils.setViewBackground(view, tintDrawable(bg, color));
                }
            }
        }
    }

    public static void tintButton(@NonNull View button, int color, boolean darken, boolean isDark) {
        // The accent's lightness picks a ripple and text color that contrast with it.
        final boolean isLightPrimary = ColorUtils.isLight(color);
        final int controlNormal = ContextCompat.getColor(button.getContext(), isDark ? R.color.ate_button_disabled_dark : R.color.ate_button_disabled_light);

        // With darken false, as tintView passes, colorDark is actually the brighter variant
        // (brightness ×1.1) and colorLight the dimmer one (×0.9).
        int colorDark = ColorUtils.scaleBrightness(color, darken ? .9f : 1.1f);
        int colorLight = ColorUtils.scaleBrightness(color, darken ? 1.1f : .9f);
        final int rippleColor = getRippleColor(button.getContext(), isLightPrimary);
        final int textColor = ContextCompat.getColor(button.getContext(), isLightPrimary ? R.color.ate_primary_text_light : R.color.ate_primary_text_dark);

        ColorStateList sl;
        // Buttons get a two-row background list: disabled uses the disabled-button gray, and
        // enabled uses the accent.
        if (button instanceof Button) {
            sl = createTintList(color, controlNormal);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (button.getBackground() instanceof RippleDrawable) {
                    ((RippleDrawable) button.getBackground()).setColor(ColorStateList.valueOf(rippleColor));
                }
            }
            ((Button) button).setTextColor(createTintList(textColor,
                    ContextCompat.getColor(button.getContext(), isDark ? R.color.ate_button_text_disabled_dark : R.color.ate_button_text_disabled_light)));
        } else if (button instanceof FloatingActionButton) {
            // When pressed, a FAB switches to colorDark; its icon takes the contrasting text
            // color, and the early return skips the shared background and text code below.
            ColorStateList fabSl = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            color,
                            colorDark
                    });
            ((FloatingActionButton) button).setRippleColor(rippleColor);
            ((FloatingActionButton) button).setBackgroundTintList(fabSl);
            if (((FloatingActionButton) button).getDrawable() != null) {
                ((FloatingActionButton) button).setImageDrawable(tintDrawable(((FloatingActionButton) button).getDrawable(), textColor));
            }
            return;
        } else {
            // Other views use the first matching row: disabled gets the gray, pressed gets
            // colorDark, activated or checked gets colorLight, and any other enabled state gets
            // the accent.
            sl = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_enabled, android.R.attr.state_activated},
                            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                            new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{
                            controlNormal,
                            colorDark,
                            colorLight,
                            colorLight,
                            color
                    }
            );
        }

        // The background is replaced with a tinted wrapped copy; a view without a background keeps
        // none.
        Drawable selector = button.getBackground();
        if (selector != null) {
            app.theme.ThemeUtils.setViewBackground(button, tintDrawableWithList(selector, sl));
        }

        if (button instanceof TextView) {
            // Buttons already got their text color above, so only other TextViews are colored
            // here.
            if (!(button instanceof Button)) {
                ((TextView) button).setTextColor(createTintList(textColor,
                        ContextCompat.getColor(button.getContext(), isLightPrimary ? R.color.ate_text_disabled_light : R.color.ate_text_disabled_dark)));
            }
        }
    }

    @SuppressLint("PrivateResource")
    private static int getRippleColor(Context context, boolean isLightPrimary) {
        return ContextCompat.getColor(context, isLightPrimary ? R.color.ripple_material_light : R.color.ripple_material_dark);
    }

    /**
     * The list has two rows: disabled gets controlNormal, and any enabled state gets color.
     */
    private static ColorStateList createTintList(int color, int controlNormal) {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        controlNormal,
                        color
                }
        );
    }

    public static void tintImageView(@NonNull ImageView v, int color) {
        // SRC_ATOP paints the color over the image's visible pixels and keeps its transparency.
        v.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintProgressBarSimple(@NonNull ProgressBar progressBar, @ColorInt int color) {
        // Always tints the indeterminate drawable as well.
        tintProgressBar(progressBar, color, false);
    }

    /**
     * Derives isDark from the current theme's window background.
     */
    public static void tintViewAuto(View view, @ColorInt int color, boolean hardwareLayer) {
        // isDark is the opposite of the theme check, so a window background that resolves to no
        // color is treated as dark.
        tintView(view, color, hardwareLayer, !ThemeUtils.isLightTheme(view.getContext()));
    }
}
