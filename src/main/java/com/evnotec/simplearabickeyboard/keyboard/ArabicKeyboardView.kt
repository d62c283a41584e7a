/*
 * Paints a themed keyboard over the stock KeyboardView drawing, deciding every key's look again
 * each time the view is redrawn. Each onDraw reads an integer theme number from the default shared
 * preferences, then walks the current keyboard's keys and sorts each one by its first code into
 * three groups: the enter key, a fixed set of modifier-style keys, and every other key. Each group
 * picks a background drawable and a text colour from the theme number, and the modifier group can
 * also replace the icon of the space, shift and delete keys. After the background, each key gets
 * either its centred label or its icon drawn on top. Themes 1 to 18 have their own resources, 19
 * to 30 share one set, and any other number falls back to theme 2's look.
 */
package com.evnotec.simplearabickeyboard.keyboard

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Build
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import com.evnotec.simplearabickeyboard.R
import com.evnotec.simplearabickeyboard.keyboard_service.MyInputMethodService

/**
 * The two-argument constructor matches the signature Android uses when a view is inflated from a
 * layout with attributes, and both values go straight to KeyboardView.
 */
class ArabicKeyboardView(context: Context?, attrs: AttributeSet?) : KeyboardView(context, attrs) {

    /**
     * Holds the default shared preferences. onDraw reassigns it on every draw, so a value set here
     * from outside is replaced at the next redraw. It is nullable only because it is unset before
     * the first draw.
     */
    var sharedPreferences: SharedPreferences? = null

    /**
     * Theme number read from the "themeId" preference, and every branch in onDraw compares against
     * it. Like sharedPreferences, it is overwritten at the start of each onDraw, so assigning it
     * directly has no effect past the next draw. A value of 0 means nothing was stored and lands
     * in the fallback branches, which copy theme 2.
     */
    var subTheme: Int = 0

    /**
     * Redraws every key of the attached keyboard in its theme style. Because the theme is read
     * here and not cached, a change to "themeId" shows up on the next redraw without rebuilding
     * the view. It needs a keyboard set on the view, at least one code on every key, and an icon
     * on every key without a label, since keyboard, key.codes[0] and key.icon are used without
     * checks.
     */
    override fun onDraw(canvas: Canvas) {
        // The base class draws first, so everything below is painted over its output. Moving this
        // call after the loop would cover the themed keys with the default rendering.
        super.onDraw(canvas)

        // The preferences are fetched fresh on each draw, so the !! on the next line cannot fail.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context)
        // getInt returns 0 when "themeId" was never stored, which selects the fallback branches
        // below. If the key holds a value that is not an int, SharedPreferences throws a
        // ClassCastException here.
        subTheme=sharedPreferences!!.getInt("themeId",0)

        // These are the live Key objects of the attached Keyboard, so icon changes made below stay
        // on them for later draws and for other code that uses the same keyboard.
        val keys: MutableList<Keyboard.Key> = keyboard.keys

        for (key in keys) {

            // A fresh Paint is made for every key because the branches below change size and
            // colour per key. This keeps the smaller text size used for the Arabic key from carrying
            // over to the next key.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            // With CENTER alignment, the x passed to drawText is the middle of the text, which is
            // why the label is drawn at key.x + key.width / 2.
            paint.textAlign = Paint.Align.CENTER
            // Build.VERSION_CODES.M is API 23, so the 70 size applies from API 24 up, while API 23
            // itself and lower use 40. The same test, with the same boundary, also picks the
            // smaller Arabic key size, the label baseline offset and the space icon inset below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                paint.textSize = 70f
            }
            else{
                paint.textSize = 40f
            }


            // Only the first code of each key decides its group, so keys that declare several
            // codes are sorted by the first one. An empty codes array would throw here.
            if (key.codes[0] == MyInputMethodService.KEYCODE_ENTER) {
                val drawable: Drawable
                // Each theme from 1 to 18 has its own enter background named after its number. No
                // text colour is set in this branch, so an enter key with a label is drawn in
                // Paint's default black.
                if (subTheme==1) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_1_enter, null)!!
                }
                else if (subTheme==2) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_2_enter, null)!!

                }
                else if (subTheme==3) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_3_enter, null)!!
                }
                else if (subTheme==4) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_4_enter, null)!!

                }

                else if (subTheme==5) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_5_enter, null)!!

                }
                else if (subTheme==6) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_6_enter, null)!!

                }
                else if (subTheme==7) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_7_enter, null)!!

                }
                else if (subTheme==8) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_8_enter, null)!!

                }
                else if (subTheme==9) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_9_enter, null)!!

                }
                else if (subTheme==10) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_10_enter, null)!!
                }
                else if (subTheme==11) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_11_enter, null)!!
                }

                else if (subTheme==12) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_12_enter, null)!!

                }
                else if (subTheme==13) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_13_enter, null)!!

                }
                else if (subTheme==14) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_14_enter, null)!!

                }
                else if (subTheme==15) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_15_enter, null)!!
                }
                else if (subTheme==16) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_16_enter, null)!!
                }
                else if (subTheme==17) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_17_enter, null)!!
                }
                else if (subTheme==18) {
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_18_enter, null)!!
                }


                else if (subTheme==19 || subTheme==20 || subTheme==21|| subTheme==22 || subTheme==23|| subTheme==24 || subTheme==25|| subTheme==26 || subTheme==27|| subTheme==28|| subTheme==29 || subTheme==30) {
                    // Themes 19 to 30 reuse theme 4's enter background instead of the key_bg_land
                    // drawables that their other keys use.
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_4_enter, null)!!
                }
                else{
                    // Any other value, including the default 0, negatives and numbers above 30,
                    // gives theme 2's enter background. This matches the theme 2 look of the
                    // fallback branches in the other two groups.
                    drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_2_enter, null)!!
                }

                // The background is stretched over the key's full rectangle in keyboard
                // coordinates. For example, a key at x 20, y 300 with width 100 and height 150
                // gets the bounds 20, 300, 120, 450.
                drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height)

                // The background is drawn before the label or icon, so the text and icon drawn
                // later stay on top of it.
                drawable.draw(canvas)
            } else {
                // These codes get the darker modifier-style background: shift, delete, the
                // language and symbol keys, space (32), '.' (46) and the codes 1548 and 1623. All
                // other codes fall to the light background below.
                if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SYMBOLS
                    || key.codes[0] == MyInputMethodService.KEYCODE_ENGLISH_SYMBOLS || key.codes[0] == Keyboard.KEYCODE_DELETE
                    || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC || key.codes[0] == MyInputMethodService.KEYCODE_ENGLISH
                    || key.codes[0] == MyInputMethodService.KEYCODE_ENGLISH_SYMBOLS_2 || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SYMBOLS_2
                    || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT
                    || key.codes[0] == 32 || key.codes[0] == 46 || key.codes[0] ==1548 || key.codes[0] ==1623 ) {
                    // For these keys the theme picks the background and the label colour, and for
                    // space, shift and delete it also picks a new icon. The remaining keys of the
                    // group keep the icon they already have.
                    val drawable: Drawable
                    if (subTheme==1) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_1_dark, null)!!
                        // rgb takes red, green and blue from 0 to 255 and returns an opaque
                        // colour. The other themes build the same kind of value by passing a
                        // "#RRGGBB" string to parseColor.
                        paint.color = Color.rgb(70,87,95)
                        if (key.codes[0] == 32)
                            // The icon is assigned on the Key itself, so it stays in place after
                            // this frame. It is drawn later in the same pass only if the key has
                            // no label, so the swap shows only on keys without a label.
                            key.icon=context.resources.getDrawable(R.drawable.space_dark_grey)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            // The English shift code and the Arabic shift code take the same shift
                            // icon, so both shift keys look alike within a theme.
                            key.icon=context.resources.getDrawable(R.drawable.shift_dark_grey)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_dark_grey)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            // The Arabic key uses smaller text than other keys in both API ranges: 50
                            // instead of 70, or 28 instead of 40.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }
                    }
                    else if (subTheme==2) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_2_dark, null)!!
                        // This grey is also the text colour of the fallback branch, so modifier
                        // keys under theme 2 and under an unset theme look the same.
                        paint.color = Color.parseColor("#A2A7AA")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_grey)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_grey)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_grey)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==3) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_3_dark, null)!!
                        paint.color = Color.parseColor("#3C3D3F")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_grey2)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_grey2)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_grey2)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==4) {
                        // Theme 4 reuses theme 2's grey space, shift and delete icons, but with
                        // its own background and a lighter text colour.
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_4_dark, null)!!
                        paint.color = Color.parseColor("#D9DBDC")
                        if (key.codes[0] ==  32)
                            key.icon=context.resources.getDrawable(R.drawable.space_grey)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_grey)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_grey)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==5) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_5_dark, null)!!
                        paint.color = Color.parseColor("#efc3c3")
                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_red)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_red)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_red)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==6) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_6_dark, null)!!
                        paint.color = Color.parseColor("#CBE4CC")
                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_green2)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_green2)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_green2)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==7) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_7_dark, null)!!
                        paint.color = Color.parseColor("#B9D5D2")
                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_aqua)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_aqua)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_aqua)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==8) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_8_dark, null)!!
                        paint.color = Color.parseColor("#BED4ED")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_blue)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_blue)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_blue)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==9) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_9_dark, null)!!
                        paint.color = Color.parseColor("#51676A")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_fer)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_fer)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_fer)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==10) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_10_dark, null)!!
                        paint.color = Color.parseColor("#CBC3E5")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_purple)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_purple)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_purple)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==11) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_11_dark, null)!!
                        paint.color = Color.parseColor("#E8BED0")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_mah)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_mah)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_mah)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==12) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_12_dark, null)!!
                        paint.color = Color.parseColor("#6D5F64")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_pink)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_pink)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_pink)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==13) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_13_dark, null)!!
                        paint.color = Color.parseColor("#595655")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_skin)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_skin)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_skin)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==14) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_14_dark, null)!!
                        paint.color = Color.parseColor("#D3CDCB")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_brown)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_brown)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_brown)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==15) {
                        // Themes 15, 16 and 17 differ only in their background drawable. The text
                        // colour and the metal icons are the same for all three.
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_15_dark, null)!!
                        paint.color = Color.parseColor("#C8CCCE")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_metal)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_metal)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_metal)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==16) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_16_dark, null)!!
                        paint.color = Color.parseColor("#C8CCCE")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_metal)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_metal)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_metal)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==17) {
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_17_dark, null)!!
                        paint.color = Color.parseColor("#C8CCCE")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_metal)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_metal)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_metal)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else if (subTheme==18) {
                        // Theme 18 pairs theme 2's dark background with the metal icons and the
                        // text colour of themes 15 to 17. Its enter and light keys still use theme
                        // 18's own drawables.
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_2_dark, null)!!
                        paint.color = Color.parseColor("#C8CCCE")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_metal)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_metal)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_metal)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }


                    else if (subTheme==19 || subTheme==20 || subTheme==21|| subTheme==22 || subTheme==23|| subTheme==24 || subTheme==25|| subTheme==26 || subTheme==27|| subTheme==28|| subTheme==29 || subTheme==30) {
                        // Themes 19 to 30 share key_bg_land2 and white text. No icon is assigned
                        // in this branch, so space, shift and delete keep whatever icon they
                        // already hold, either from the keyboard definition or from an earlier
                        // draw under another theme.
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_land2, null)!!
                        paint.color = Color.parseColor("#ffffff")

                        // The Arabic key size is still set here, although the label step below
                        // draws no labels for these themes.
                        if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    else{
                        // Fallback for theme numbers outside 1 to 30, including the default 0. It
                        // repeats theme 2's background, colour and grey icons exactly.
                        drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.key_bg_theme_2_dark, null)!!
                        paint.color = Color.parseColor("#A2A7AA")

                        if (key.codes[0] == 32)
                            key.icon=context.resources.getDrawable(R.drawable.space_grey)
                        else if (key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == MyInputMethodService.KEYCODE_ARABIC_SHIFT)
                            key.icon=context.resources.getDrawable(R.drawable.shift_grey)
                        else if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                            key.icon=context.resources.getDrawable(R.drawable.cross_grey)
                        else if (key.codes[0] == MyInputMethodService.KEYCODE_ARABIC){
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                paint.textSize = 50f
                            }
                            else{
                                paint.textSize = 28f
                            }
                        }

                    }
                    // Applies the same full-key bounds as the enter branch to whichever drawable
                    // the theme chain chose.
                    drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height)

                    drawable.draw(canvas)
                } else {

                    // Every key whose first code is not enter or one of the modifier codes gets
                    // only a background and a label colour here. Its icon and text size are left
                    // as they are.
                    val drawable: Drawable
                    if (subTheme==1) {
                        // Theme 1 pairs its light background with black text, and so do themes 3,
                        // 9, 12 and 13. Theme 2 and the fallback use #D9DBDC, and every other
                        // theme in this chain uses white.
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_1_light)
                        paint.color = Color.BLACK
                    }
                    else if (subTheme==2) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_2_light)
                        // Theme 2 and the fallback branch share this background and this pale text
                        // colour, so an unset theme looks like theme 2.
                        paint.color = Color.parseColor("#D9DBDC")
                    }
                    else if (subTheme==3) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_3_light)
                        paint.color = Color.parseColor("#000000")
                    }
                    else if (subTheme==4) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_4_light)
                        paint.color = Color.parseColor("#ffffff")

                    }


                    else if (subTheme==5) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_5_light)
                        paint.color = Color.parseColor("#ffffff")
                    }
                    else if (subTheme==6) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_6_light)
                        paint.color = Color.parseColor("#ffffff")
                    }

                    else if (subTheme==7) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_7_light)
                        paint.color = Color.parseColor("#ffffff")
                    }
                    else if (subTheme==8) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_8_light)
                        paint.color = Color.parseColor("#ffffff")
                    }

                    else if (subTheme==9) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_9_light)
                        paint.color = Color.parseColor("#000000")
                    }
                    else if (subTheme==10) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_10_light)
                        paint.color = Color.parseColor("#ffffff")
                    }

                    else if (subTheme==11) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_11_light)
                        paint.color = Color.parseColor("#ffffff")
                    }
                    else if (subTheme==12) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_12_light)
                        paint.color = Color.parseColor("#000000")
                    }

                    else if (subTheme==13) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_13_light)
                        paint.color = Color.parseColor("#000000")
                    }
                    else if (subTheme==14) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_14_light)
                        paint.color = Color.parseColor("#ffffff")
                    }

                    else if (subTheme==15) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_15_light)
                        paint.color = Color.parseColor("#ffffff")
                    }
                    else if (subTheme==16) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_16_light)
                        paint.color = Color.parseColor("#ffffff")
                    }

                    else if (subTheme==17) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_17_light)
                        paint.color = Color.parseColor("#ffffff")
                    }
                    else if (subTheme==18) {
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_18_light)
                        paint.color = Color.parseColor("#ffffff")
                    }


                    else if (subTheme==19 || subTheme==20 || subTheme==21|| subTheme==22 || subTheme==23|| subTheme==24 || subTheme==25|| subTheme==26 || subTheme==27|| subTheme==28|| subTheme==29 || subTheme==30) {
                        // Ordinary keys of themes 19 to 30 use key_bg_land, while their
                        // modifier-style keys use key_bg_land2. The white colour is set, but no
                        // label is drawn for these themes.
                        drawable = context.resources.getDrawable(R.drawable.key_bg_land)
                        paint.color = Color.parseColor("#ffffff")
                    }
                    else{
                        drawable = context.resources.getDrawable(R.drawable.key_bg_theme_2_light)
                        paint.color = Color.parseColor("#D9DBDC")
                    }
                    // Once this runs, each key of all three groups has its background, and the
                    // label or icon step below runs for it in the same way.
                    drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height)

                    drawable.draw(canvas)
                }
            }

            // A non-null label wins over the icon: a key that has both shows only its text. For
            // themes 19 to 30, this means a labelled key shows just its background.
            if(key.label != null) {
                if (subTheme==19 || subTheme==20 || subTheme==21|| subTheme==22 || subTheme==23|| subTheme==24 || subTheme==25|| subTheme==26 || subTheme==27|| subTheme==28|| subTheme==29 || subTheme==30) {
                    // Themes 19-30 draw no labels
                }
                else{
                    // drawText places the text baseline, not its centre, at the given y. The
                    // baseline is therefore pushed 17 or 11 pixels below the key's middle to bring
                    // the glyphs roughly to the centre, with the larger offset going with the
                    // larger 70 size.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        Log.e("here","1")
                        // For example, a key at x 0, y 200 with width 120 and height 160 on API 24
                        // and up gets its label centred at x 60, with the baseline at 200 + 17 +
                        // 80 = 297.
                        canvas.drawText(key.label.toString(), (key.x + key.width/2).toFloat(), (key.y + 17 + key.height/2).toFloat(), paint)
                    }
                    else{
                        // API 23 and lower use the same placement with the smaller offset, so the
                        // key above would get its baseline at 200 + 11 + 80 = 291.
                        canvas.drawText(key.label.toString(), (key.x + key.width/2).toFloat(), (key.y + 11 + key.height/2).toFloat(), paint)
                    }
                }

            }
            else{
                // Keys without a label are drawn from their icon. Space gets a large inset: 100
                // pixels per side horizontally and 80 vertically from API 24 up, or 50 and 40
                // below that. Every other icon is inset 10 pixels on each side.
                if (key.codes[0]==32) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    // For example, a space key at x 0, y 0 that is 600 wide and 200 tall gets icon
                    // bounds 100, 80, 500, 120, a strip 400 by 40. The key must be wider than 200
                    // and taller than 160 pixels for these bounds to have a positive size.
                    key.icon.setBounds(key.x+100, key.y+80, key.x + key.width-100, key.y + key.height-80)
                    else
                        key.icon.setBounds(key.x+50, key.y+40, key.x + key.width-50, key.y + key.height-40)

                }
                else
                    key.icon.setBounds(key.x+10, key.y+10, key.x + key.width-10, key.y + key.height-10)

                // For themes 19 to 30, the bounds are still set for every key without a label, but
                // only the enter key's icon is drawn. The other icons are not drawn at all.
                if (subTheme==19 || subTheme==20 || subTheme==21|| subTheme==22 || subTheme==23|| subTheme==24 || subTheme==25|| subTheme==26 || subTheme==27|| subTheme==28|| subTheme==29 || subTheme==30) {
                    if (key.codes[0]==MyInputMethodService.KEYCODE_ENTER) {
                        key.icon.draw(canvas)
                    }
                }
                else {
                    // All other themes draw the icon of every key without a label, including any
                    // icon swapped in by the modifier branch earlier in this same pass.
                    key.icon.draw(canvas)

                }
            }
        }
    }
}
