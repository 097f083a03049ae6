/*
 * Shows a one-time age-range picker and stores the chosen range's lower bound under "userAge" in
 * shared preferences, then opens HomeActivity; if that key already exists, the screen forwards at
 * once. The picker's 1-based value indexes two parallel arrays: the labels shown and the numeric
 * lower bounds, where the "- -" entry maps to 0 and is refused with a blinking animation. The
 * agreement text is formatted around the privacy text, and makeLinks turns that text into a
 * styled, clickable span that opens a URL from resources through an ACTION_VIEW intent.
 */
package com.valdario.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valdario.R
import com.shawnlin.numberpicker.NumberPicker

class AgePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_age_picker)

        val prefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        // Once an age is stored, the picker is skipped; finish removes this screen so Back does
        // not return to it.
        if (prefs.contains("userAge")) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            return
        }

        // These are parallel to ageRangeText by index, and 0 marks the "- -" placeholder.
        val ageRanges = arrayOf(1, 9, 13, 0, 18, 26, 41, 65)
        val ageRangeText = arrayOf("1-8", "9-12", "13-17", "- -", "18-25", "26-40", "41-64", "65+")
        val picker = findViewById<NumberPicker>(R.id.agePicker)
        picker.minValue = 1
        picker.maxValue = ageRangeText.size
        picker.displayedValues = ageRangeText
        // Value 4 is index 3, the "- -" placeholder, so the user must move the picker before
        // agreeing.
        picker.value = 4

        findViewById<TextView>(R.id.btnIAgree)?.let { btnIAgree ->
            btnIAgree.setOnClickListener {
                // Picker values run from 1 to 8, so subtract one. For example, value 5 gives index
                // 4, and 18 is stored.
                val pickedUserAge = ageRanges[picker.value - 1]
                if (pickedUserAge == 0) {
                    // No age range picked yet: blink the picker
                    val animator = ObjectAnimator.ofFloat(picker, View.ALPHA, 0f, 1f).apply {
                        // Each fade takes 80 ms, and six reversing repeats give seven passes,
                        // about 560 ms, ending at full opacity.
                        duration = 80
                        repeatMode = ValueAnimator.REVERSE
                        repeatCount = 6
                    }
                    animator.start()
                } else {
                    // The onCreate check on later launches depends on this key.
                    getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putInt("userAge", pickedUserAge)
                        .apply()
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }
            }
        }

        findViewById<TextView>(R.id.txtPolicyAgreementDescription).let { txtPolicyAgreementDescription ->
            val privacyText = getString(R.string.txt_privacy_and_terms)
            txtPolicyAgreementDescription.text = getString(R.string.txt_policy_agreement_description, privacyText)
            txtPolicyAgreementDescription.makeLinks(Pair(
                privacyText, View.OnClickListener { view ->
                    view.context?.let { context ->
                        val url = context.getString(R.string.privacyPolicyUrl)
                        openLink(url)
                    }
                }
            ))
        }
    }

    /**
     * This method converts the given parts of the text view's text to clickable links
     * @param links pairs of link text and the click listener to run for it
     **/
    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                // The link is shown in the resource color, underlined and bold.
                override fun updateDrawState(textPaint: TextPaint) {
                    // use this to change the link color
                    textPaint.color = ContextCompat.getColor(context, R.color.privacyPolicyTextColorSettings)
                    // toggle below value to enable/disable
                    // the link underline
                    textPaint.isUnderlineText = true
                    textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }

                override fun onClick(view: View) {
                    // Collapsing the selection clears the span highlight that LinkMovementMethod
                    // leaves, and invalidate redraws the view.
                    Selection.setSelection((view as TextView).text
                        as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
            // Each search starts one past the previous match, so links must be passed in the order
            // their texts appear.
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without this movement method, a ClickableSpan gets no taps.
        this.movementMethod = LinkMovementMethod.getInstance()
        // The SPANNABLE buffer type lets onClick cast the text to Spannable.
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    private fun openLink(link: String) {
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(link))
            )
        } catch (e: ActivityNotFoundException) {
            // If no activity can handle the URL, the error is only logged and the screen stays
            // open.
            e.printStackTrace()
        }
    }
}
