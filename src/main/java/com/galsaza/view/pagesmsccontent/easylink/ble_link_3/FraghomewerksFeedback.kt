/*
 * Shows a troubleshooting form with three yes/no setup questions and name, email and phone fields,
 * then uploads the answers and contact details as a custom feedback log. onCreateView inflates the
 * layout once and runs initViews, bindListeners and refreshView in that order, so listeners and
 * theming work on views that are already looked up. The Next button checks each contact field and
 * shows a one-button dialog for the first blank one. Once all three pass, submitFeedback builds a
 * LogInfoItem and hands it to LogUploader. Either upload outcome hides the loading indicator and
 * finishes the activity, and a failed upload also saves the item through FailedLogStore.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.log.FailedLogStore
import com.galsaza.action.log.LogInfoItem
import com.galsaza.action.log.LogPaths
import com.galsaza.action.log.LogUploader
import com.galsaza.app.WAApplication
import com.galsaza.utils.http.ResponseData
import com.galsaza.view.custom_view.GifView
import com.galsaza.view.dialog.AlertDialog2
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.AppConfig
import config.ThemeColors

class FraghomewerksFeedback : FragBLELink3Base() {
    private var prevButton: Button? = null
    private var contactText: TextView? = null
    private var phoneInput: EditText? = null
    private var nameInput: EditText? = null
    private var emailInput: EditText? = null
    private var hintText: TextView? = null
    private var question1Text: TextView? = null
    private var question2Text: TextView? = null
    private var question3Text: TextView? = null
    private var radioYes1: RadioButton? = null
    private var radioNo1: RadioButton? = null
    private var radioYes2: RadioButton? = null
    private var radioNo2: RadioButton? = null
    private var radioYes3: RadioButton? = null
    private var radioNo3: RadioButton? = null
    private var nextButton: Button? = null
    private var skipButton: TextView? = null
    private var callIcon: ImageView? = null
    /**
     * The question strings serve twice: as on-screen text in initViews and as the lines written
     * into the uploaded description, so editing one changes both.
     */
    private val question1 = "1.Is there a click sound after pressing POWER button for 3 seconds?"
    private val question2 =
        "2.Have you paired the grill and switch by long pressing the LIGHT button for 8 seconds until main light flashing?"
    private val question3 =
        "3.Have you long press MICROPHONE button until orange light flashing and hear \"now in set up mode\"?"
    /**
     * Holds the notice currently on screen, so showDialog can dismiss it before making another and
     * the confirm listener can reach it through getAlertDialog.
     */
    private var dialog: AlertDialog2? = null
    private var cache: HashMap<Any?, Any?>? = null

    override fun bindListeners() {
        prevButton?.setOnClickListener { FragmentNavigator.goBack(activity) }
        skipButton?.setOnClickListener {
            // requireActivity throws when the fragment is detached, so the null check comes first.
            if (activity != null) {
                requireActivity().finish()
            }
        }
        // The non-null assertion requires initViews to have found vbtn1 before bindListeners runs.
        nextButton!!.setOnClickListener {
            val phone = phoneInput?.text.toString()
            val name = nameInput?.text.toString()
            val email = emailInput?.text.toString()
            // Checks run in the order name, email, phone, and only the first failure gets a
            // dialog. Trimming characters <= ' ' removes spaces and control characters, so a name
            // of "   " trims to "" and shows "Please enter a valid name.".
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim { it <= ' ' })) {
                showDialog(activity, SkinResources.getString("Please enter a valid name."), SkinResources.getString("setting_Confirm"))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim { it <= ' ' })) {
                showDialog(activity, SkinResources.getString("Please enter a valid email address."), SkinResources.getString("setting_Confirm"))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone.trim { it <= ' ' })) {
                showDialog(activity, SkinResources.getString("Please enter a valid Telephone."), SkinResources.getString("setting_Confirm"))
                return@setOnClickListener
            }
            // Reached only when all three fields hold non-blank text.
            submitFeedback()
        }
    }

    override fun refreshView() {
        super.refreshView()
        updateTheme()
    }

    private fun updateTheme() {
        // The back arrow is tinted with the title color.
        val prevIcon = SkinResources.tintDrawable(
            "global_back_default_an", ThemeColors.titleColor
        )
        if (prevIcon != null) {
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // minimum size first or the icon may not show.
            prevIcon.setBounds(0, 0, prevIcon.minimumWidth, prevIcon.minimumHeight)
            prevButton?.setCompoundDrawables(prevIcon, null, null, null)
        }
        skipButton?.setTextColor(ThemeColors.textColorPrimary)
        skipButton?.text = SkinResources.getString("alexa_Skip")
        nextButton!!.text = SkinResources.getString("Next")
        contactText!!.setTextColor(ThemeColors.titleColor)
        // The app's button drawable is wrapped and then tinted with a color state list built from
        // the two gradient colors.
        val btnDrawable = WAApplication.appInstance
            .resources.getDrawable(R.drawable.alexa_button1)
        val tintedDrawable = SkinResources.tintDrawable(
            SkinResources.wrapDrawable(btnDrawable),
            SkinResources.createColorStateList(
                ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd
            )
        )
        nextButton!!.background = tintedDrawable
        nextButton!!.setTextColor(ThemeColors.buttonTextColor)
        callIcon?.setImageDrawable(SkinResources.getDrawable("icon_call_phone"))
    }

    override fun initViews() {
        contactText = rootView.findViewById(R.id.vtv1)
        hintText = rootView.findViewById(R.id.vtv2)
        question1Text = rootView.findViewById(R.id.vtv3)
        question2Text = rootView.findViewById(R.id.vtv4)
        question3Text = rootView.findViewById(R.id.vtv5)
        skipButton = rootView.findViewById(R.id.btn_skip)
        nextButton = rootView.findViewById(R.id.vbtn1)
        val noteView = rootView.findViewById<GifView>(R.id.gif)
        phoneInput = rootView.findViewById(R.id.ed_phone)
        nameInput = rootView.findViewById(R.id.ed_name)
        emailInput = rootView.findViewById(R.id.ed_email)
        radioYes1 = rootView.findViewById(R.id.rb1)
        radioNo1 = rootView.findViewById(R.id.rb2)
        radioYes2 = rootView.findViewById(R.id.rb3)
        radioNo2 = rootView.findViewById(R.id.rb4)
        radioYes3 = rootView.findViewById(R.id.rb5)
        radioNo3 = rootView.findViewById(R.id.rb6)
        prevButton = rootView.findViewById(R.id.veasy_link_prev)
        callIcon = rootView.findViewById(R.id.iv_call)
        // The %s is replaced by a font tag colored with textColorPrimary, and Html.fromHtml turns
        // the result into a styled Spanned, so only the inserted number takes that color.
        val phoneStr = ("Please call our customer service department at %s, 7:30am - 4:30pm, CST, Monday" +
                " – Friday")
        val formatted = String.format(
            phoneStr, "<font color=" + ThemeColors.textColorPrimary + ">1-800-555-0100</font>"
        )
        val spanned: Spanned = Html.fromHtml(formatted)
        if (contactText != null) {
            contactText!!.text = spanned
        }
        hintText?.text =
            "if not at above working time, or the line is busy,please drop us your below information and we'll call or email back when receiving your message:"
        question1Text?.text = question1
        question2Text?.text = question2
        question3Text?.text = question3
    }

    /**
     * Returns the dialog from the latest showDialog call, or null if none was made or the last one
     * was dismissed there.
     */
    fun getAlertDialog(): AlertDialog2? {
        return dialog
    }

    @Synchronized
    private fun submitFeedback() {
        // The loading indicator is shown before the upload, and both callbacks below hide it.
        WAApplication.appInstance.showLoading(activity, 15000, null)
        val item = LogInfoItem()
        item.feedback_type = "FeedbackDebug"
        item.issueType = "custom_feedback"
        item.custom = true
        item.filePath = LogPaths.logFilePath
        // When feedbackEnabled is false, desc is never set, so only the fixed type fields and the
        // log path are uploaded.
        if (AppConfig.feedbackEnabled) {
            val name = nameInput?.text.toString()
            val email = emailInput?.text.toString()
            val phone = phoneInput?.text.toString()
            // Each question is followed by a bold Yes or No only if one of its buttons is checked.
            // For example, answering only question 1 with Yes gives
            // "<br>1.Is…<br><b>Yes</b><br>2.Have…<br>3.Have…".
            val builder = StringBuffer()
            builder.append("<br>$question1")
            if (radioYes1?.isChecked == true) {
                builder.append("<br><b>Yes</b>")
            } else if (radioNo1?.isChecked == true) {
                builder.append("<br><b>No</b>")
            }
            builder.append("<br>$question2")
            if (radioYes2?.isChecked == true) {
                builder.append("<br><b>Yes</b>")
            } else if (radioNo2?.isChecked == true) {
                builder.append("<br><b>No</b>")
            }
            builder.append("<br>$question3")
            if (radioYes3?.isChecked == true) {
                builder.append("<br><b>Yes</b>")
            } else if (radioNo3?.isChecked == true) {
                builder.append("<br><b>No</b>")
            }
            // Contact lines are separated with \n rather than <br>, and empty fields are left out.
            if (!TextUtils.isEmpty(name)) {
                builder.append("\nName:$name")
            }
            if (!TextUtils.isEmpty(email)) {
                builder.append("\nEmail:$email")
            }
            if (!TextUtils.isEmpty(phone)) {
                builder.append("\nPhone:$phone")
            }
            item.desc = builder.toString()
        }
        LogUploader.getInstance().upload(
            item,
            object : LogUploader.UploadCallback {
                override fun onSuccess(resultBean: ResponseData) {
                    Log.i("AALLL", "body=" + resultBean.body)
                    // By the time a callback runs, the fragment may be detached and activity null,
                    // so the safe calls then skip hiding and finishing.
                    WAApplication.appInstance.showLoading(activity, false, null)
                    activity?.finish()
                }

                override fun onFailed(e: Exception) {
                    Log.i("AALLL", "e=$e")
                    e.printStackTrace()
                    // Keep the log locally when the upload fails
                    FailedLogStore.getInstance().save(item)
                    WAApplication.appInstance.showLoading(activity, false, null)
                    activity?.finish()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ADJUST_PAN shifts the window so the focused field stays visible without resizing the
        // layout when the keyboard opens.
        val wd = activity?.window
        wd?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // rootView is reused when the view is recreated, so the layout is inflated and the
        // listeners bound only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_home_werks_step7, null)
            initViews()
            bindListeners()
            refreshView()
        }
        return rootView
    }

    // Shows a one-button notice dialog, dismissing the previous one if it is still showing.
    private fun showDialog(context: Context?, msg: String?, button: String?) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
        // A null context still dismisses the old dialog first, so nothing stays on screen.
        if (context == null) {
            return
        }
        val newDialog = AlertDialog2(context, R.style.CustomDialog)
        dialog = newDialog
        newDialog.show()
        newDialog.setTitle("")
        newDialog.setMessage(msg)
        newDialog.setConfirmText(button, ThemeColors.textColorPrimary)
        newDialog.setCancelVisible(false)
        // With outside touches and the back key disabled, the confirm button is the only way to
        // close the notice.
        newDialog.setCanceledOnTouchOutside(false)
        newDialog.setCancelable(false)
        newDialog.setConfirmListener { v ->
            val dialog = getAlertDialog()
            dialog!!.dismiss()
        }
    }

    fun clearFindViewByIdCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown each time the view is destroyed.
        clearFindViewByIdCache()
    }
}
