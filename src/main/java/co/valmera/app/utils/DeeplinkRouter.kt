/*
 * Turns a DeeplinkModel, a screen name with up to four string parameters and a source, into either
 * an Intent for an app screen or an action carried out on the spot. handleDeeplink is the entry
 * point: it drops blank screens, refuses a second OPEN_VIDU_LIVE while a live session runs,
 * broadcasts a DeeplinkEvent, logs the optional UxCam event, then handles share, copy, help, video
 * and scheduled-class screens in place and passes every other screen to resolveIntent and starts
 * what comes back. resolveIntent only builds Intents and falls back to LoginLandingActivity for
 * unknown screens or missing required parameters. The object keeps one piece of mutable state, the
 * hash from setHash, which replaces "{hash}" placeholders in web URLs, so setHash must run before
 * such links are resolved. The user role and tutor premium data are read fresh from the
 * "valmera_pref" shared preferences on every call.
 */
package co.valmera.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import co.valmera.app.ValmeraApplication
import co.valmera.app.cloudmessaging.handle.DeeplinkEvent
import co.valmera.app.data.analytics.AnalyticsHelper
import co.valmera.app.data.analytics.uxcam.UxCamSingleton
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BottomSheetBaseActivity
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity
import co.valmera.app.ui.common.chatV2.options.CategoryActivity
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.ui.common.counselling.CounsellingActivity
import co.valmera.app.ui.common.creditmanagement.CreditManagementActivity
import co.valmera.app.ui.common.customgrading.CustomGradingActivity
import co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity
import co.valmera.app.ui.common.freeLiveWebview.FreeLiveWebViewActivity
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity
import co.valmera.app.ui.common.fullscreen.FullScreenActivity
import co.valmera.app.ui.common.game.GameZopWebViewActivity
import co.valmera.app.ui.common.jwplayer.JWPlayerActivity
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import co.valmera.app.ui.common.pickcontact.PickContactActivity
import co.valmera.app.ui.common.settings.SettingsActivity
import co.valmera.app.ui.common.splash.KSplashActivity
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import co.valmera.app.ui.common.utils.AppUtils
import co.valmera.app.ui.common.utils.dialog.SmallScreenDialog
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity
import co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity
import co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity
import co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity
import co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.valmera.app.ui.common.zoom.ZoomWebViewActivity
import co.valmera.app.ui.live.GoLiveActivity
import co.valmera.app.ui.openvidu.ui.session.activities.LiveSessionActivity
import co.valmera.app.ui.parent.home.ParentHomeActivity
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity
import co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity
import co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity
import co.valmera.app.ui.tutor.composemessage.CreateMessageActivity
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity
import co.valmera.app.ui.tutor.enquiry.list.EnquiriesActivity
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity
import co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity
import co.valmera.app.ui.tutor.grow.PostersActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity
import co.valmera.app.ui.tutor.home.chatslist.StudentGroupsActivity
import co.valmera.app.ui.tutor.referearn.ReferEarnActivity
import co.valmera.app.ui.tutor.signups.SignUpsActivity
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.valmera.edut.R
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.FaqOptions
import com.freshchat.consumer.sdk.Freshchat
import com.google.gson.Gson
import io.intercom.android.sdk.Intercom
import java.net.URLEncoder
import java.util.Calendar

object DeeplinkRouter {
    /**
     * Evaluated when the object is first touched, so the application context must already be set
     * and must be a ValmeraApplication; otherwise the cast throws and the object fails to
     * initialise.
     */
    private var uxCamSingleton: UxCamSingleton =
        (ValmeraApplication.context.applicationContext as ValmeraApplication).remoteDataSource
    /**
     * Starts empty; while it is empty the substitution checks below skip the replace, so a URL
     * containing "{hash}" is passed on with the placeholder still in it.
     */
    private var hash = ""
    /**
     * Gives Java callers a static field for reaching the singleton, such as
     * DeeplinkRouter.instance.resolveIntent(...).
     */
    @JvmField val instance: DeeplinkRouter = this

    /**
     * Overwrites the stored hash. Only links resolved after this call see the new value, in
     * ZOOM_LIVE, UTIL_WEBVIEW, PEER_CHALLENGE, UTIL_BROWSER and UTIL_APP_LINK.
     */
    fun setHash(hash: String) {
        this.hash = hash
    }

    /**
     * Builds, but never starts, the Intent for a screen name. Numeric parameters go through
     * String.toInt, so non-numeric text throws NumberFormatException out of this method in every
     * case except SCREEN_BATCHES_ARCHIVE, which catches it. A null parameter passed through
     * ?.toInt() becomes a null extra. A few cases have side effects before returning: analytics
     * events, and the on-hold bottom sheet for browser links. currentUserType is not read; the
     * role always comes from getCurrentUserType.
     */
    fun resolveIntent(
        context: Context,
        deeplinkModel: DeeplinkModel,
        currentUserType: Int? = null,
    ): Intent? {
        // A null screen matches no branch and reaches the else fallback, which opens the login
        // landing screen.
        return when (deeplinkModel.screen) {
            "ZOOM_LIVE" -> {
                // paramOne holds the meeting URL; with no URL there is nothing to load, so the
                // user is sent to the landing screen instead.
                if (!deeplinkModel.paramOne.isNullOrEmpty()) {
                    // Every "{hash}" occurrence is replaced, and the result is written back into
                    // the caller's model, so later reads of paramOne see the filled-in URL. For
                    // example, a URL ending in "?h={hash}" with hash "ab12" becomes "?h=ab12".
                    if (deeplinkModel.paramOne!!.indexOf("{hash}") > -1 && !TextUtils.isEmpty(
                            hash
                        )
                    ) {
                        deeplinkModel.paramOne = deeplinkModel.paramOne!!.replace(
                            "{hash}", hash
                        )
                    }
                    return Intent(context, ZoomWebViewActivity::class.java)
                        .putExtra("PARAM_ZOOM_URL", deeplinkModel.paramOne)
                } else {
                    return Intent(context, LoginLandingActivity::class.java)
                }
            }

            "CONTENT_DETAILS" -> {
                // paramOne is the folder id and paramTwo the course id, both parsed to Int.
                // PARAM_AMOUNT is always -1 here.
                return Intent(context, ContentActivity::class.java).putExtra(
                    "PARAM_FOLDER_ID", deeplinkModel.paramOne?.toInt()
                ).putExtra(
                    "PARAM_COURSE_ID", deeplinkModel.paramTwo?.toInt()
                ).putExtra("PARAM_AMOUNT", -1)
            }

            "SCREEN_STORE_LISTING" -> {
                // All three parameters are passed on as raw strings, and any of them may be null.
                return Intent(context, CourseListingActivity::class.java).putExtra(
                    "PARAM_QUERY_PARAM", deeplinkModel.paramOne
                ).putExtra(
                    "PARAM_TAB_CATEGORY_ID", deeplinkModel.paramTwo
                ).putExtra(
                    "PARAM_TAB_CATEGORY_NAME", deeplinkModel.paramThree
                )
            }

            "UTIL_STORE" -> {
                // Builds a Play Store market URI. For a null paramOne the id part is empty, so the
                // URI ends at "id=".
                val uri =
                    "market://details?id=" + (deeplinkModel.paramOne ?: "")
                // This is an implicit ACTION_VIEW intent with no component. Whether any app
                // handles it is only settled when the caller starts it.
                return Intent(
                    Intent.ACTION_VIEW, Uri.parse(uri)
                )
            }

            "BASIC_EXO_PLAYER_VIDEOS" -> {
                // paramOne is the video URL and is required; without it the player would have
                // nothing to play.
                if (deeplinkModel.paramOne.isNullOrEmpty()) {
                    return Intent(context, LoginLandingActivity::class.java)
                } else {
                    // The optional paramTwo becomes the display name; a null paramTwo leaves the
                    // model's default name.
                    val item = ContentBaseModel().apply {
                        url = deeplinkModel.paramOne
                        deeplinkModel.paramTwo?.let { name = it }
                    }

                    // The source value 2 and isReel = false are passed as they stand.
                    val intent = OnlineExoPlayerActivity.getNewIntent(
                        context, item, source = 2, isReel = false
                    )

                    // paramThree is a sampling duration. Sampling is switched on only for a
                    // positive number: "30000" gives 30000L plus the enabled flag, while "abc",
                    // "0" or "-5" add no extras.
                    deeplinkModel.paramThree?.let { sampling ->
                        val sll = sampling.toLongOrNull() ?: 0L
                        if (sll > 0) {
                            intent.putExtra("PARAM_SAMPLING_DURATION", sll)
                            intent.putExtra("PARAM_SAMPLING_ENABLED", true)
                        }
                    }
                    return intent
                }
            }

            "CHAT_DETAILS_CREATE" -> {
                // The elvis operator on a null literal always runs the right-hand block, so the
                // value of this branch is whichever Intent the block produces.
                null ?: run {
                    // paramOne must hold a comma-separated record; anything without a comma goes
                    // to the landing screen.
                    if (deeplinkModel.paramOne != null && deeplinkModel.paramOne!!.isNotEmpty() && deeplinkModel.paramOne!!.contains(
                            ","
                        )
                    ) {
                        // The record must have exactly four fields: user id, name, conversation
                        // source and source id. For example, "42,Name,batch,7" gives userId 42,
                        // source "batch" and source id 7. A name that contains a comma makes five
                        // fields and falls back to the landing screen.
                        val data = deeplinkModel.paramOne!!.split(",")
                        if (data.size == 4) {
                            val dbParticipant = DbParticipant().apply {
                                // data[0] and data[3] are parsed to Int and throw for non-numeric
                                // text. paramTwo also goes through toInt for PARAM_USER_ID.
                                userId = data[0].toInt()
                                name = data[1]
                            }
                            Intent(context, ChatWindowActivity::class.java).putExtra(
                                "Participant_Parcel", dbParticipant
                            ).putExtra(
                                "CONVERSATION_SOURCE", data[2]
                            ).putExtra(
                                "CONVERSATION_SOURCE_ID", data[3].toInt()
                            ).putExtra(
                                "PARAM_USER_ID", deeplinkModel.paramTwo?.toInt()
                            ).putExtra(
                                "PARAM_DEFAULT_TEXT", deeplinkModel.paramThree
                            )
                        } else Intent(context, LoginLandingActivity::class.java)
                    } else Intent(context, LoginLandingActivity::class.java)
                }
            }

            "MAKE_ANNOUNCEMENT" -> {
                // The event is logged every time this screen resolves, before the parameters are
                // checked.
                AnalyticsHelper.logChatEvent(
                    context, AnalyticsHelper.ftuNoticeClick, null,
                )
                // The two branches differ only in the PARAM_TWO extra, which is added only when
                // paramTwo is non-empty. paramOne is always passed as the message type, even if it
                // is null.
                if (!TextUtils.isEmpty(deeplinkModel.paramTwo)) {
                    return Intent(
                        context, CreateMessageActivity::class.java
                    ).putExtra(
                        "param_message_type", deeplinkModel.paramOne
                    ).putExtra("PARAM_TWO", deeplinkModel.paramTwo)
                } else {
                    return Intent(
                        context, CreateMessageActivity::class.java
                    ).putExtra(
                        "param_message_type", deeplinkModel.paramOne
                    )
                }
            }

            "SCREEN_BATCHES" -> {
                // The landing activity receives the screen name itself as PARAM_TAB_NAME, so
                // "SCREEN_BATCHES" selects its tab. SCREEN_REPORTS, SCREEN_CHATS and SCREEN_HOME
                // use the same pattern.
                return Intent(
                    context, LoginLandingActivity::class.java
                ).putExtra("PARAM_TAB_NAME", deeplinkModel.screen)
            }

            "COUPON_LIST" -> return Intent(
                context, CouponListing::class.java
            )

            "COUPON_CREATE" -> return Intent(
                context, CouponCreateDiscountType::class.java
            )

            "COUPON_OVERVIEW" -> {
                // The coupon code is read from paramTwo, not paramOne, and it is required.
                if (!deeplinkModel.paramTwo.isNullOrEmpty()) {
                    val intent = Intent(context, CouponDetails::class.java)
                    intent.putExtra("PARAM_COUPON_CODE", deeplinkModel.paramTwo)
                    return intent
                } else {
                    return Intent(context, LoginLandingActivity::class.java)
                }
            }

            "UTIL_PHONE" -> {
                // paramOne is the phone number to pre-fill in the dialer.
                if (!TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    // dialIntent returns null only if building the Intent throws.
                    val dial: Intent? = dialIntent(deeplinkModel.paramOne!!)
                    // resolveActivity checks that some installed app answers ACTION_DIAL. On a
                    // device without a dialer this falls back to the landing screen instead of
                    // failing when the activity starts.
                    if (dial != null && dial.resolveActivity(context.packageManager) != null)
                        return dial
                    else
                        return Intent(context, LoginLandingActivity::class.java)

                } else {
                    return Intent(context, LoginLandingActivity::class.java)
                }
            }


            "SCREEN_PROFILE" -> {
                // With no user id extra, the profile screen receives no id and no tab.
                return Intent(context, UserProfileActivity::class.java)
            }
            "USER_PROFILE" -> {
                // paramOne is the user id and is required; the paramTwo tab is optional.
                if (!TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    // The user id is passed as a String, not parsed.
                    val intent = Intent(context, UserProfileActivity::class.java)
                    intent.putExtra("EXTRA_USER_ID", deeplinkModel.paramOne)
                    if (!TextUtils.isEmpty(deeplinkModel.paramTwo))
                        intent.putExtra("EXTRA_TAB_NAME", deeplinkModel.paramTwo)
                    return intent
                } else {
                    return Intent(context, LoginLandingActivity::class.java)
                }
            }
            "SCREEN_PAYMENTS" -> {
                // The tab name is passed even when it is null.
                return Intent(context, PaymentsActivity::class.java).putExtra(
                    "EXTRA_TAB_NAME", deeplinkModel.paramOne
                )
            }
            "SCREEN_DOUBTS" -> return Intent(
                context, LoginLandingActivity::class.java
            )

            "SCREEN_REPORTS" -> {
                return Intent(
                    context, LoginLandingActivity::class.java
                ).putExtra("PARAM_TAB_NAME", deeplinkModel.screen)
            }

            "SCREEN_MATERIAL" -> return Intent(
                context, FreeResourcesActivity::class.java
            )

            "SCREEN_CONTENT" -> {
                // paramOne is the document URL and is required. The name and description extras
                // are added only when present.
                if (!TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    val intent = Intent(context, PdfViewerActivity::class.java)
                    intent.putExtra("PARAM_DOC_URL", deeplinkModel.paramOne)
                    if (!TextUtils.isEmpty(deeplinkModel.paramTwo)) intent.putExtra(
                        "PARAM_DOC_NAME", deeplinkModel.paramTwo
                    )
                    if (!TextUtils.isEmpty(deeplinkModel.paramThree)) intent.putExtra(
                        "PARAM_DOC_DESCRIPTION", deeplinkModel.paramThree
                    )
                    return intent
                } else return Intent(context, LoginLandingActivity::class.java)
            }

            "SCREEN_APP_DOWNLOADS" -> return Intent(
                context, SignUpsActivity::class.java
            )

            "SCREEN_REFER" -> return Intent(
                context, ReferEarnActivity::class.java
            )

            "SCREEN_DYNAMIC" -> return Intent(
                context, DynamicScreenActivity::class.java
            ).putExtra("EXTRA_PARAM_ONE", deeplinkModel.paramOne).putExtra(
                "EXTRA_PARAM_TWO", deeplinkModel.paramTwo
            ).putExtra("EXTRA_PARAM_THREE", deeplinkModel.paramThree)
                .putExtra("EXTRA_PARAM_SOURCE", deeplinkModel.paramSource)

            "JW_PLAYER_VIDEOS" -> return Intent(
                context, JWPlayerActivity::class.java
            ).putExtra("PARAM_URL", deeplinkModel.paramOne).putExtra(
                "PARAM_KEY", deeplinkModel.paramTwo
            ).putExtra("PARAM_CONTINUE_LEARNING_DETAIL", deeplinkModel.paramThree)
                .putExtra("PARAM_FROM_COURSE", false).putExtra(
                    "PARAM_VIDEO_ORIENTATION", 1
                )

            "JW_PLAYER_VIDEOS_POTRAIT" -> return Intent(
                context, JWPlayerActivity::class.java
            ).putExtra("PARAM_URL", deeplinkModel.paramOne).putExtra(
                "PARAM_KEY", deeplinkModel.paramTwo
            ).putExtra("PARAM_CONTINUE_LEARNING_DETAIL", deeplinkModel.paramThree)
                .putExtra("PARAM_FROM_COURSE", false).putExtra(
                    "PARAM_VIDEO_ORIENTATION", "1"
                )

            "EXO_PLAYER_VIDEOS" -> {
                // isReel is true only when paramTwo is "1", in any case. A null paramTwo compares
                // unequal, so isReel is false. openHelpVideo resolves through this case.
                return OnlineExoPlayerActivity.getNewIntent(
                    context, ContentBaseModel().apply {
                        url = deeplinkModel.paramOne
                    }, source = 2,
                    isReel = deeplinkModel.paramTwo.equals("1", ignoreCase = true)
                )
            }

            "SCREEN_SETTINGS" -> return Intent(
                context, SettingsActivity::class.java
            )

            "UTIL_WEBVIEW" -> {
                // The same "{hash}" substitution as ZOOM_LIVE, and it also rewrites the caller's
                // model.
                if (!deeplinkModel.paramOne.isNullOrEmpty()) {
                    if (deeplinkModel.paramOne!!.indexOf("{hash}") > -1 && !TextUtils.isEmpty(
                            hash
                        )
                    ) {
                        deeplinkModel.paramOne = deeplinkModel.paramOne!!.replace(
                            "{hash}", hash
                        )
                    }
                    // paramTwo.toBoolean() is true only for "true" in any letter case; other text
                    // gives false, and a null paramTwo gives a null extra.
                    return Intent(context, CommonWebViewActivity::class.java).putExtra(
                        "PARAM_URL", deeplinkModel.paramOne
                    ).putExtra(
                        "PARAM_ENABLE_SECURE", deeplinkModel.paramTwo?.toBoolean()
                    )
                } else {
                    return Intent(context, LoginLandingActivity::class.java)
                }
            }

            "UTIL_GAME_WEBVIEW" -> {
                // paramOne is the game URL; it is passed without "{hash}" substitution.
                return if (!TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    Intent(
                        context, GameZopWebViewActivity::class.java
                    ).putExtra(
                        "EXT_GAME_URL", deeplinkModel.paramOne
                    )
                } else Intent(context, LoginLandingActivity::class.java)
            }

            "UTIL_CONTACTS" -> return Intent(
                context, PickContactActivity::class.java
            )

            "PEER_CHALLENGE" -> {
                // paramOne is the challenge URL and gets the "{hash}" substitution; paramTwo
                // becomes the page title.
                if (!deeplinkModel.paramOne.isNullOrEmpty()) {
                    if (deeplinkModel.paramOne!!.indexOf("{hash}") > -1 && !TextUtils.isEmpty(
                            hash
                        )
                    ) {
                        deeplinkModel.paramOne = deeplinkModel.paramOne!!.replace(
                            "{hash}", hash
                        )
                    }

                    return Intent(
                        context, PeerChallengeWebViewActivity::class.java
                    ).putExtra(
                        "PARAM_TITLE", deeplinkModel.paramTwo
                    ).putExtra(
                        "PARAM_URL", deeplinkModel.paramOne
                    )
                } else {
                    return Intent(context, LoginLandingActivity::class.java)
                }

            }

            "CHAT_DETAILS" -> return Intent(
                context, ChatWindowActivity::class.java
            ).putExtra(
                "PARAM_CONVERSATION_ID", deeplinkModel.paramOne?.toInt()
            ).putExtra("PARAM_USER_ID", deeplinkModel.paramTwo?.toInt()).putExtra(
                "PARAM_DEFAULT_TEXT", deeplinkModel.paramThree
            )

            "ASSIGNMENT_STATUS" -> {
                // All three parameters must be non-empty for either role. If any is missing,
                // control drops through to the landing screen below.
                if (!TextUtils.isEmpty(deeplinkModel.paramOne) && !TextUtils.isEmpty(
                        deeplinkModel.paramTwo
                    ) && !TextUtils.isEmpty(deeplinkModel.paramThree)
                ) {
                    // getCurrentUserType returns -1 when no role is stored, so a user with no
                    // stored role is treated like a non-tutor and gets the student homework
                    // screen. That screen reads only paramOne and paramTwo.
                    if (getCurrentUserType(context) != AppConstants.UserRole.TUTOR.value) {
                        return Intent(
                            context, StudentHomeworkDetailActivity::class.java
                        ).putExtra(
                            "PARAM_HOMEWORK_ID", deeplinkModel.paramOne?.toInt()
                        ).putExtra("PARAM_BATCH_ID", deeplinkModel.paramTwo?.toInt())
                    } else {
                        // The tutor path also carries paramThree as the id of the student's
                        // submission.
                        return Intent(
                            context, StudentHwActivity::class.java
                        ).putExtra(
                            "PARAM_HW_ID", deeplinkModel.paramOne?.toInt()
                        ).putExtra(
                            "PARAM_BATCH_ID", deeplinkModel.paramTwo?.toInt()
                        ).putExtra(
                            "PARAM_STUDENT_HW_ID", deeplinkModel.paramThree?.toInt()
                        )
                    }
                }
                // Reached only when one of the three parameters was empty.
                return Intent(context, LoginLandingActivity::class.java)
            }

            "SCREEN_STUDENT_GROUPS" -> {
                // Logged before the chat groups screen opens, every time.
                AnalyticsHelper.logChatEvent(
                    context, AnalyticsHelper.ftuGroup, null,
                )
                return Intent(context, StudentGroupsActivity::class.java)
            }
            "ASSIGNMENT_DETAILS" -> {
                // The tutor-side homework screen needs all three parameters. paramThree stays a
                // string batch code, while the first two are parsed to Int.
                return if (!TextUtils.isEmpty(deeplinkModel.paramOne) && !TextUtils.isEmpty(
                        deeplinkModel.paramTwo
                    ) && !TextUtils.isEmpty(deeplinkModel.paramThree)
                ) {
                    Intent(context, HomeworkDetailActivity::class.java).putExtra(
                        "PARAM_HOMEWORK_ID", deeplinkModel.paramOne?.toInt()
                    ).putExtra(
                        "PARAM_BATCH_ID", deeplinkModel.paramTwo?.toInt()
                    ).putExtra("PARAM_BATCH_CODE", deeplinkModel.paramThree)
                } else Intent(context, LoginLandingActivity::class.java)
            }

            "COURSE_STUDENTS" -> return Intent(
                context, OnlineBatchDetailActivity::class.java
            ).putExtra(
                "PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt()
            ).putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo).putExtra(
                "PARAM_TAB", context.getString(R.string.view_pager_batch_details_students)
            )

            "COURSE_UPDATES" -> return Intent(
                context, OnlineBatchDetailActivity::class.java
            ).putExtra(
                "PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt()
            ).putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo).putExtra(
                "PARAM_TAB",
                context.getString(R.string.view_pager_batch_details_updates)
            )

            "COURSE_ANNOUNCEMENTS" -> return Intent(
                context, OnlineBatchDetailActivity::class.java
            ).putExtra(
                "PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt()
            ).putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo).putExtra(
                "PARAM_TAB",
                context.getString(R.string.view_pager_batch_details_announcements)
            )

            "COURSE_LIVE_CLASSES" -> return Intent(
                context, OnlineBatchDetailActivity::class.java
            ).putExtra(
                "PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt()
            ).putExtra(
                "PARAM_COURSE_NAME", deeplinkModel.paramTwo
            ).putExtra(
                "PARAM_TAB",
                context.getString(R.string.view_pager_batch_details_live)
            )

            "COURSE_CONTENT" -> return Intent(
                context, OnlineBatchDetailActivity::class.java
            ).putExtra(
                "PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt()
            ).putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo).putExtra(
                "PARAM_TAB",
                context.getString(R.string.view_pager_batch_details_content)
            )

            "SCREEN_START_BROADCAST" -> {
                // Logs the broadcast-click event before the recipient picker opens.
                AnalyticsHelper.logChatEvent(
                    context, AnalyticsHelper.ftuBroadcastClick, null
                )
                // The "extra_type" value tells the shared recipient picker which flow to run. The
                // two cases below reuse it with other values.
                return Intent(context, SelectRecipientActivity::class.java).putExtra(
                    "extra_type", "broadcast"
                )
            }

            "SCREEN_START_CONVERSATION" -> {
                // Logs the conversation-click event before opening the picker.
                AnalyticsHelper.logChatEvent(
                    context, AnalyticsHelper.ftuConversationClick, null
                )
                return Intent(context, SelectRecipientActivity::class.java).putExtra(
                    "extra_type",
                    "start_a_conversation"
                )
            }

            "SCREEN_CREATE_GROUP_CHAT" -> {
                // Only the analytics event depends on role; both branches lead to the same
                // "start_group_chat" picker Intent. A missing role (-1) counts as non-tutor.
                if (getCurrentUserType(context) != AppConstants.UserRole.TUTOR.value) {
                    AnalyticsHelper.logChatEvent(
                        context,
                        AnalyticsHelper.ftuGroupNoticeClick,
                        null,
                    )
                } else {
                    AnalyticsHelper.logChatEvent(
                        context,
                        AnalyticsHelper.ftuGroupChatTab, null,
                    )
                }
                return Intent(context, SelectRecipientActivity::class.java).putExtra(
                    "extra_type",
                    "start_group_chat"
                )
            }

            "SCREEN_CHATS" -> {
                // The landing screen receives "SCREEN_CHATS" as its tab name.
                return Intent(context, LoginLandingActivity::class.java).putExtra(
                    "PARAM_TAB_NAME", deeplinkModel.screen
                )
            }

            "UTIL_BROWSER", "UTIL_APP_LINK" -> {
                // Both screens open paramOne outside the app through an implicit view Intent,
                // after the "{hash}" substitution.
                if (!deeplinkModel.paramOne.isNullOrEmpty()) {
                    if (deeplinkModel.paramOne!!.indexOf("{hash}") > -1 && !TextUtils.isEmpty(
                            hash
                        )
                    ) {
                        deeplinkModel.paramOne = deeplinkModel.paramOne!!.replace(
                            "{hash}", hash
                        )
                    }
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(deeplinkModel.paramOne)
                    // paramTwo is an optional package name. The Intent is pinned to that package
                    // only if it is installed; otherwise Android picks a handler, for example the
                    // default browser.
                    if (!TextUtils.isEmpty(deeplinkModel.paramTwo)) {
                        val isInstalled: Boolean = ErrorLogger.isPackageInstalled(
                            deeplinkModel.paramTwo, context.packageManager
                        )
                        if (isInstalled) {
                            intent.setPackage(deeplinkModel.paramTwo)
                        }
                    }
                    // This may start the bottom sheet right away, before the caller starts the
                    // returned Intent, so the sheet is launched first.
                    openOnHoldSheet(context, deeplinkModel)
                    return intent
                } else {
                    return Intent(context, LoginLandingActivity::class.java)
                }
            }

            "SCREEN_CREDIT" -> return Intent(
                context, CreditManagementActivity::class.java
            )

            "UTIL_BOTTOMSHEET" -> {
                // paramOne must be non-empty. The whole model travels as the DEEPLINK_MODEL extra,
                // so the bottom sheet reads its own parameters from it.
                if (!TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    val intent = Intent(
                        context, BottomSheetBaseActivity::class.java
                    )
                    intent.putExtra(
                        "DEEPLINK_MODEL", deeplinkModel
                    )
                    return intent
                } else {
                    return Intent(context, LoginLandingActivity::class.java)
                }
            }

            "SCREEN_CHAMPIONS" -> return Intent(
                context, CounsellingActivity::class.java
            )

            "UTIL_LOGIN_REGISTRATION" -> {
                // Unlike UTIL_BOTTOMSHEET, no parameter is required; the whole model is handed to
                // the login sheet.
                val intent = Intent(
                    context, LoginBottomSheetActivity::class.java
                )
                intent.putExtra(
                    "DEEPLINK_MODEL", deeplinkModel
                )
                return intent
            }

            "CREATE_ENQUIRY" -> {
                return Intent(context, AddEnquiryActivity::class.java)
            }

            "CREATE_PAYMENT" -> {
                return Intent(context, FeeRecordActivity::class.java)
            }

            "CREATE_NOTIFICATIONS" -> {
                // The three parameters pre-fill the title, detail text and banner image URL, and
                // each may be null.
                return Intent(context, CreateNotificationsActivity::class.java).putExtra(
                    "PARAM_NOTIFICATION_TITLE_TEXT", deeplinkModel.paramOne
                ).putExtra(
                    "PARAM_NOTIFICATION_DETAIL_TEXT", deeplinkModel.paramTwo
                ).putExtra(
                    "PARAM_NOTIFICATION_BANNER_IMAGE_URL", deeplinkModel.paramThree
                )
            }

            "SCREEN_BATCHES_ARCHIVE" -> {
                // paramOne is a numeric code for the list. A non-numeric value is caught and an
                // empty value is skipped, both giving 1: "3" opens newIntent(context, 3), while
                // "x" or "" opens newIntent(context, 1).
                return if (!TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    try {
                        val code = deeplinkModel.paramOne?.toInt() ?: return null
                        AllBatchesActivity.newIntent(context, code)
                    } catch (e: Exception) {
                        AllBatchesActivity.newIntent(context, 1)
                    }
                } else {
                    AllBatchesActivity.newIntent(context, 1)
                }
            }

            "SCREEN_CATEGORY_LISTING" -> {
                // There is no catch here, so a non-numeric paramOne throws out of resolveIntent.
                return if (!TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    CategoryListingActivity.getStartIntent(context, deeplinkModel.paramOne!!.toInt())
                } else {
                    Intent(context, LoginLandingActivity::class.java)
                }
            }

            "SCREEN_HOME" -> {
                return Intent(
                    context, LoginLandingActivity::class.java
                ).putExtra("PARAM_TAB_NAME", deeplinkModel.screen)
            }

            "AGORA_LIVE" -> {
                // The fourth argument is paramFour when AppUtils.hasText accepts it, otherwise
                // paramThree. The last argument is whether the stored role equals TUTOR.value.
                // paramOne is parsed to Int and may be null.
                return if (AppUtils.hasText(deeplinkModel.paramFour)) {
                    GoLiveActivity.launcher.createIntent(
                        context,
                        deeplinkModel.paramOne?.toInt(),
                        true,
                        deeplinkModel.paramFour,
                        getCurrentUserType(context) == AppConstants.UserRole.TUTOR.value
                    )
                } else {
                    GoLiveActivity.launcher.createIntent(
                        context,
                        deeplinkModel.paramOne?.toInt(),
                        true,
                        deeplinkModel.paramThree,
                        getCurrentUserType(context) == AppConstants.UserRole.TUTOR.value
                    )
                }
            }

            "AGORA_NEW_SCHEDULED" -> {
                // Four screens share this factory. AGORA_* passes true and OPEN_VIDU_* passes
                // false as the fourth argument, and *_NEW_SCHEDULED passes scheduledFlag 0 where
                // *_NEW passes 1. The caller's class name goes last.
                return AgoraLiveClassesActivity.getNewIntent(
                    context,
                    deeplinkModel.paramOne,
                    deeplinkModel.paramTwo,
                    true,
                    deeplinkModel.paramThree,
                    scheduledFlag = 0,
                    context.javaClass.name
                )
            }

            "OPEN_VIDU_NEW_SCHEDULED" -> {
                return AgoraLiveClassesActivity.getNewIntent(
                    context,
                    deeplinkModel.paramOne,
                    deeplinkModel.paramTwo,
                    false,
                    deeplinkModel.paramThree,
                    scheduledFlag = 0,
                    context.javaClass.name
                )
            }

            "AGORA_NEW" -> {
                return AgoraLiveClassesActivity.getNewIntent(
                    context,
                    deeplinkModel.paramOne,
                    deeplinkModel.paramTwo,
                    true,
                    deeplinkModel.paramThree,
                    scheduledFlag = 1,
                    context.javaClass.name
                )
            }

            "OPEN_VIDU_LIVE" -> {
                // isHost compares the stored role with 3. A null paramOne becomes the string
                // "null" through toString(), not null.
                return LiveSessionActivity.getNewIntent(
                    context,
                    isHost = getCurrentUserType(context) == 3,
                    deeplinkModel.paramOne.toString(),
                    isLive = true,
                    deeplinkModel.paramFour,
                    context.javaClass.name
                )
            }

            "OPEN_VIDU_NEW" -> {
                return AgoraLiveClassesActivity.getNewIntent(
                    context,
                    deeplinkModel.paramOne,
                    deeplinkModel.paramTwo,
                    false,
                    deeplinkModel.paramThree,
                    scheduledFlag = 1,
                    context.javaClass.name
                )
            }

            "SCREEN_MARKETING_COLLATERAL" -> {
                return Intent(context, PostersActivity::class.java)
            }

            "SCREEN_STORE" -> {
                // The tab id defaults to the empty string, so the landing screen always receives a
                // String.
                return Intent(
                    context, LoginLandingActivity::class.java
                ).putExtra("PARAM_TAB_NAME", deeplinkModel.screen).putExtra(
                    "PARAM_TAB_ID", deeplinkModel.paramOne ?: ""
                )
            }

            "SCREEN_OFFLINE_DOWNLOAD" -> {
                return Intent(context, OfflineDownloadActivity::class.java)
            }

            "UTIL_WEBVIEW_V2" -> {
                // paramOne is the page URL; the last argument is true when the stored role is 3.
                if (!deeplinkModel.paramOne.isNullOrEmpty() && !TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    return FreeLiveWebViewActivity.getIntent(
                        context,
                        deeplinkModel.paramOne!!,
                        getCurrentUserType(context) == 3
                    )
                } else {
                    return Intent(context, LoginLandingActivity::class.java)
                }
            }

            "COURSE_DETAILS" -> {
                // The course id is always sent and may be null. The name and the share flag are
                // added only when AppUtils.hasText accepts them, and the flag is converted with
                // AppUtils.toBooleanValue.
                val intent = Intent(context, OnlineBatchDetailActivity::class.java)
                intent.putExtra(
                    "PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt()
                )
                if (AppUtils.hasText(deeplinkModel.paramTwo)) intent.putExtra(
                    "PARAM_COURSE_NAME", deeplinkModel.paramTwo
                )
                if (AppUtils.hasText(deeplinkModel.paramFour)) intent.putExtra(
                    "PARAM_COURSE_SHOW_SHARE",
                    AppUtils.toBooleanValue(deeplinkModel.paramFour)
                )
                return intent
            }

            "CHAT_BROADCAST" -> {
                // paramOne is a comma-separated list of user ids. Empty and non-numeric entries
                // are skipped: "12,,ab,7" gives user ids [12, 7], a selected count of 2, and two
                // ChatUser entries with itemId "12" and "7".
                val intent = Intent(context, CreateBroadcastActivity::class.java)
                val users = ArrayList<Int>()
                val intList = deeplinkModel.paramOne?.split(",")
                val selectedUsers = ArrayList<ChatUser>()
                // The counter rises in step with users, so it always equals the size of the id
                // list.
                var selectedCount = 0
                if (!intList.isNullOrEmpty()) {
                    for (item in intList) {
                        if (item.isNotEmpty() && AppUtils.isNumeric(item)) {
                            users.add(item.toInt())
                            selectedCount++
                            val chatUserModel = ChatUser()
                            chatUserModel.itemId = item
                            selectedUsers.add(chatUserModel)
                        }
                    }
                }
                // The id list is sent both as ChatUser objects and as plain Int ids, and an empty
                // or missing paramOne sends empty lists with count 0.
                intent.putExtra("PARAM_SELECTED_LIST", selectedUsers)
                intent.putExtra("PARAM_USER_IDS", users)
                intent.putExtra("PARAM_SELECTED_COUNT", selectedCount)
                // Marks that the broadcast screen was opened by this deep link.
                intent.putExtra("PARAM_OPEN_DEEPLINK", "CHAT_BROADCAST")
                if (AppUtils.hasText(deeplinkModel.paramTwo)) intent.putExtra(
                    "extra_message", deeplinkModel.paramTwo
                )
                return intent
            }

            "SCREEN_ENQUIRY" -> {
                // With no paramOne the enquiry list opens unfiltered; otherwise the id is passed
                // as a String.
                val intent = Intent(context, EnquiriesActivity::class.java)
                if (!deeplinkModel.paramOne.isNullOrEmpty()) {
                    intent.putExtra("PARAM_ENQUIRY_ID", deeplinkModel.paramOne)
                }
                return intent
            }

            "SCREEN_BATCH_DETAILS" -> {
                // Returns the landing screen here, while handleDeeplink's own SCREEN_BATCH_DETAILS
                // branch just returns without opening anything.
                if (deeplinkModel.paramOne.isNullOrEmpty()) {
                    return Intent(context, LoginLandingActivity::class.java)
                }
                // a tutor opens the tutor batch screen, everyone else the student one
                val intent = if (getCurrentUserType(context) != 3) {
                    Intent(context, StudentBatchDetailsActivity::class.java)
                } else {
                    Intent(context, BatchDetailsActivity::class.java)
                }
                // paramOne is the batch code; paramTwo, the tab to open, and paramThree are
                // optional extras.
                intent.putExtra("PARAM_BATCH_CODE", deeplinkModel.paramOne)
                if (!deeplinkModel.paramTwo.isNullOrEmpty()) {
                    intent.putExtra("param_open_tab", deeplinkModel.paramTwo)
                }
                if (!deeplinkModel.paramThree.isNullOrEmpty()) {
                    intent.putExtra("PARAM_THREE", deeplinkModel.paramThree)
                }
                return intent
            }

            "UTIL_TEST" -> {
                // A missing paramOne gives an empty URL instead of the landing fallback.
                val cmsTestLink = deeplinkModel.paramOne ?: ""
                return Intent(context, CMSWebviewActivity::class.java)
                    .putExtra("PARAM_CMS_URL", cmsTestLink)
            }

            "SCREEN_LINK_STUDENT" -> return Intent(
                context, SearchStudentActivity::class.java
            )

            "SCREEN_RECHARGE" -> return Intent(
                context, SmsRechargeActivity::class.java
            )

            "SCREEN_BATCH_RESOURCES" -> return Intent(
                context, LoginLandingActivity::class.java
            )

            "UTIL_FULL_SCREEN" -> {
                // The whole model is serialised to JSON with Gson, so the full-screen activity
                // must parse the same DeeplinkModel shape back.
                return Intent(context, FullScreenActivity::class.java)
                    .putExtra("PARAM_DEEP_LINK", Gson().toJson(deeplinkModel))
            }

            "UTIL_WHATSAPP" -> {
                // In this branch paramOne is the message and paramTwo the phone number.
                // handleDeeplink handles UTIL_WHATSAPP in place with the parameters the other way
                // round, so this branch runs only when resolveIntent is called directly.
                val message = deeplinkModel.paramOne ?: ""
                val phone = deeplinkModel.paramTwo ?: ""
                // Only the message is URL-encoded, so "Hi there" becomes "Hi+there"; the phone
                // number is inserted as given.
                val url = "https://api.whatsapp.com/send?phone=" + phone +
                    "&text=" + URLEncoder.encode(message, "UTF-8")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                return intent
            }

            "UTIL_SURVEY_MONKEY" -> {
                // The survey hash goes to the landing screen, which is expected to act on it; a
                // missing hash is sent as "".
                val surveyMonkeyHash = deeplinkModel.paramOne ?: ""
                return Intent(context, LoginLandingActivity::class.java)
                    .putExtra("PARAM_SURVEY_HASH", surveyMonkeyHash)
            }

            "UTIL_APP_LAUNCH" -> return Intent(context, KSplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            "COURSE_LIST" -> return Intent(
                context, CourseListingActivity::class.java
            ).putExtra("PARAM_TAB_CATEGORY_ID", deeplinkModel.paramOne)

            "SCREEN_CATEGORY" -> return Intent(
                context, CategoryActivity::class.java
            )

            "SCREEN_NOTIFICATIONS" -> return Intent(
                context, NotificationPanelActivity::class.java
            )

            "SCREEN_CUSTOM_GRADING" -> return Intent(
                context, CustomGradingActivity::class.java
            )

            "SCREEN_COURSE_DETAIL" -> return Intent(
                context, CourseDetailActivity::class.java
            ).putExtra("PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt())

            "SCREEN_COURSE_FACULTIES" -> {
                // The course id is parsed to Int. The add-faculty flag is added only when paramTwo
                // has text.
                val intent = Intent(context, StoreFacultiesActivity::class.java)
                    .putExtra("param_course_id", deeplinkModel.paramOne?.toInt())
                if (AppUtils.hasText(deeplinkModel.paramTwo)) intent.putExtra(
                    "param_add_faculty", AppUtils.toBooleanValue(deeplinkModel.paramTwo)
                )
                return intent
            }

            "SCREEN_RECOMMEND_COURSE" -> return RecommendCourseActivity.createIntent(
                context,
                deeplinkModel.paramOne?.toInt() ?: -1,
                context.getString(R.string.label_recommend_course),
                deeplinkModel.paramTwo,
                deeplinkModel.paramThree
            )

            // the test's name, a fifth value, comes as the source
            "SCREEN_TEST_STATS" -> return Intent(
                context, StoreTestStatsActivity::class.java
            ).putExtra(
                StoreTestStatsActivity.PARAM_COURSE_ID, deeplinkModel.paramOne?.toInt()
            ).putExtra(StoreTestStatsActivity.PARAM_BATCH_TEST_ID, deeplinkModel.paramTwo).putExtra(
                StoreTestStatsActivity.PARAM_CONTENT_ID, deeplinkModel.paramThree?.toInt()
            ).putExtra(
                StoreTestStatsActivity.PARAM_NO_OF_ATTEMPTS, deeplinkModel.paramFour?.toInt()
            ).putExtra(StoreTestStatsActivity.PARAM_TEST_NAME, deeplinkModel.paramSource)

            else -> {
                // Unknown screens, and a null screen, open the landing screen.
                return Intent(context, LoginLandingActivity::class.java)
            }
        }
    }


    /**
     * Entry point for every deep link. The order matters: a missing or blank screen is ignored,
     * the live-session guard runs before anything is logged, then the DeeplinkEvent is sent and
     * the UxCam event logged, and only then is the screen acted on. Each branch returns nothing;
     * failures inside the scheduled-class branches are logged, not rethrown. currentUserType is
     * not read; the role is looked up from shared preferences.
     */
    fun handleDeeplink(context: Context, deeplinkModel: DeeplinkModel, currentUserType: Int? = null) {

        // A null screen returns before any event is sent.
        val screen = deeplinkModel.screen ?: return
        if (screen.isBlank()) return
        // startsWith also matches any screen that begins with "OPEN_VIDU_LIVE". The link is
        // refused with a toast only while the application reports a live session running, and no
        // event is sent for it.
        if (screen.startsWith("OPEN_VIDU_LIVE") && ValmeraApplication.getInstance().isLiveSessionRunning) {
            Toast.makeText(
                context,
                "Live session in progress",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        (context.applicationContext as ValmeraApplication).cloudMessagingHandlerSecondary.send(
            DeeplinkEvent(deeplinkModel)
        )
        // paramUxcam, when present, names the UxCam event to log. It is logged after the
        // DeeplinkEvent has been sent to the secondary cloud messaging handler.
        deeplinkModel.paramUxcam?.let {
            uxCamSingleton.logEvent(it, null)
        }
        // Read once and reused for the help, FAQ and resolveIntent paths. It is -1 when no role is
        // stored.
        val userType = getCurrentUserType(context)
        // Branches here act in place, or start their own activities. Any screen not listed is
        // resolved by resolveIntent and started.
        when (deeplinkModel.screen) {
            "CREATE_LEAD" -> {
                // Acts only when the context is one of the three home activities; from any other
                // screen this link does nothing. The tutor home calls createLead while the other
                // two call executeQuery(null).
                if (context is HomeActivity) context.getPresenter().createLead(null)
                else if (context is StudentHomeActivity) context.getPresenter().executeQuery(null)
                else if (context is ParentHomeActivity) context.getPresenter().executeQuery(null)
            }

            "EXECUTE_QUERY" -> {
                // Both paramOne and paramTwo must be non-empty. The whole model is then handed to
                // the current home presenter.
                if (!deeplinkModel.paramOne.isNullOrEmpty() && !deeplinkModel.paramTwo.isNullOrEmpty()) {
                    if (context is HomeActivity) context.getPresenter().executeQuery(deeplinkModel)
                    else if (context is StudentHomeActivity) context.getPresenter().executeQuery(deeplinkModel)
                    else if (context is ParentHomeActivity) context.getPresenter().executeQuery(deeplinkModel)
                }
            }

            "BATCH_REQUEST" -> {
                // Inside the student home the batch code dialog opens directly. Anywhere else the
                // student home is started with paramOne as OPEN_BATCH_REQUEST.
                if (context is StudentHomeActivity) context.showBatchCodeDialog(null)
                else context.startActivity(Intent(
                    context, StudentHomeActivity::class.java
                ).putExtra("OPEN_BATCH_REQUEST", deeplinkModel.paramOne))
            }

            "UTIL_COPY" -> {
                // The toast is shown before the copy runs, and it shows even when paramOne is
                // null.
                Toast.makeText(
                    context, "Copied to clipboard", Toast.LENGTH_SHORT
                ).show()
                copyToClipboard(deeplinkModel.paramOne, context)
            }

            "UTIL_DOWNLOAD_IMAGE" -> {
                // paramOne is the image URL. The action string tells ImageUtils to save the image,
                // and paramTwo is passed along.
                if (deeplinkModel.paramOne == null) return
                ImageUtils.downloadImage(
                    deeplinkModel.paramOne!!, context, "ACTION_IMAGE_SAVE", deeplinkModel.paramTwo
                )
            }

            "UTIL_WHATSAPP" -> {
                // paramOne is the number and paramTwo the message. Because this branch catches
                // UTIL_WHATSAPP first, resolveIntent's own UTIL_WHATSAPP branch is never reached
                // from here.
                val number = deeplinkModel.paramOne
                val message = deeplinkModel.paramTwo
                ShareUtils.getInstance().shareOnWhatsApp(context, number, message)
            }

            "UTIL_SHARE_IMAGE" -> {
                // The same download call as UTIL_DOWNLOAD_IMAGE, but with the share action.
                if (deeplinkModel.paramOne == null) return
                ImageUtils.downloadImage(
                    deeplinkModel.paramOne!!,
                    context,
                    "ACTION_IMAGE_SHARE",
                    deeplinkModel.paramTwo
                )
            }

            "UTIL_SHARE_IMAGE_BASE64" -> {
                // paramOne is base64 image data. If decoding yields no bitmap, nothing is shared.
                if (deeplinkModel.paramOne == null) return
                val bitmap = ImageUtils.decodeBase64Bitmap(deeplinkModel.paramOne!!)
                bitmap?.let { ImageUtils.shareBitmap(it, context) }
            }

            "UTIL_BASE64_TO_IMAGE" -> {
                // Decodes like the share case and saves the bitmap to pictures, passing paramTwo
                // along.
                if (deeplinkModel.paramOne == null) return
                val bitmap = ImageUtils.decodeBase64Bitmap(deeplinkModel.paramOne!!)
                bitmap?.let { ImageUtils.saveImageToPictures(it, context, deeplinkModel.paramTwo) }
            }

            "UTIL_VIDEO" -> {
                // paramOne is a video id or link. Without it the landing screen is started
                // directly.
                if (AppUtils.hasText(deeplinkModel.paramOne)) {
                    // When paramTwo is present, buildVideoIntent is called with isYoutube = true,
                    // so the YouTube player is always chosen. The local flag, true when paramTwo
                    // equals the YOUTUBE_HTML type, is passed as isHtml. autoPlay is true only
                    // when paramThree equals the YES value as a string.
                    if (AppUtils.isPresent(deeplinkModel.paramTwo)) {
                        val isYoutube =
                            deeplinkModel.paramTwo?.contentEquals(ShareUtils.VideoHostType.YOUTUBE_HTML.type) == true
                        val autoPlay =
                            deeplinkModel.paramThree == AppConstants.YesNo.YES.value.toString()
                        context.startActivity(
                            buildVideoIntent(
                                context, autoPlay, deeplinkModel.paramOne, true, isYoutube
                            )
                        )
                    } else {
                        // Without a host type the plain video player is used, with autoplay off.
                        context.startActivity(
                            buildVideoIntent(
                                context, false, deeplinkModel.paramOne, isYoutube = false, isHtml = false
                            )
                        )
                    }
                } else {
                    context.startActivity(Intent(context, LoginLandingActivity::class.java))
                }
            }

            "SCREEN_FAQ" -> {
                // SCREEN_FAQ and SCREEN_HOW open the same role-filtered FAQ list.
                showFaqs(context, userType)
            }

            "SCREEN_HELP" -> {
                // The side-menu help entry; for a tutor it logs a help event first.
                openHelpSideMenu(context, deeplinkModel, userType)
            }

            "SCREEN_HELP_CHAT" -> {
                // The chat entry; for a tutor it always opens the message composer.
                openHelpChat(context, deeplinkModel, userType)
            }

            "SCREEN_HOW" -> {
                showFaqs(context, userType)
            }

            "AGORA_SCHEDULED" -> {
                // paramOne is the class start time in epoch milliseconds. Starting at now + 60000
                // gives timeLeft 60000, so the paramThree text is toasted. Any time at or before
                // now starts the live screen with paramTwo as the Int id. A null paramOne counts
                // as 0 and starts immediately. Non-numeric text throws NumberFormatException,
                // which the catch below logs.
                try {
                    val currentTimeInMillis = Calendar.getInstance().timeInMillis
                    val scheduledTimestamp = (deeplinkModel.paramOne ?: "0").toLong()
                    val timeLeft = scheduledTimestamp - currentTimeInMillis
                    if (timeLeft > 0) {
                        Toast.makeText(context, deeplinkModel.paramThree, Toast.LENGTH_SHORT).show()
                    } else {
                        context.startActivity(
                            GoLiveActivity.launcher.createIntent(
                                context,
                                deeplinkModel.paramTwo?.toInt(),
                                true,
                                null,
                                getCurrentUserType(context) == 3
                            )
                        )
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }

            "OPEN_VIDU_SCHEDULED" -> {
                // The same timing rule as AGORA_SCHEDULED. Here paramTwo goes through toString(),
                // so null becomes "null", and paramFour is passed as the fourth argument.
                try {
                    val currentTimeInMillis = Calendar.getInstance().timeInMillis
                    val scheduledTimestamp = (deeplinkModel.paramOne ?: "0").toLong()
                    val timeLeft = scheduledTimestamp - currentTimeInMillis
                    if (timeLeft > 0) {
                        Toast.makeText(context, deeplinkModel.paramThree, Toast.LENGTH_SHORT).show()
                    } else {
                        context.startActivity(
                            LiveSessionActivity.getNewIntent(
                                context,
                                getCurrentUserType(context) == 3,
                                deeplinkModel.paramTwo.toString(),
                                true,
                                deeplinkModel.paramFour,
                                context.javaClass.name
                            )
                        )
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }

            "SCREEN_BATCH_DETAILS" -> {
                // Unlike resolveIntent, a missing batch code ends the call here without opening
                // any screen.
                if (deeplinkModel.paramOne.isNullOrEmpty()) return
                val intent = if (getCurrentUserType(context) != 3) {
                    Intent(context, StudentBatchDetailsActivity::class.java)
                } else {
                    Intent(context, BatchDetailsActivity::class.java)
                }
                intent.putExtra("PARAM_BATCH_CODE", deeplinkModel.paramOne)
                if (!deeplinkModel.paramTwo.isNullOrEmpty()) {
                    intent.putExtra("param_open_tab", deeplinkModel.paramTwo)
                }
                if (!deeplinkModel.paramThree.isNullOrEmpty()) {
                    intent.putExtra("PARAM_THREE", deeplinkModel.paramThree)
                }
                // Starts the batch screen directly instead of going through resolveIntent.
                context.startActivity(intent)
            }

            "UTIL_EMAIL" -> {
                // paramOne is the address handed to ErrorLogger.sendEmail; if it is empty, nothing
                // happens.
                if (!TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    ErrorLogger.sendEmail(context, deeplinkModel.paramOne)
                }
            }

            "CREATE_BATCH" -> {
                // A missing premium type ends the call silently. Only the type "premium" may
                // create batches, and then only with premium status 1. Another status shows the
                // premium dialog, but only inside HomeActivity; any other type shows the faculty
                // access error toast.
                val premiumType = getTutorPremiumType(context) ?: return
                if (premiumType.contentEquals("premium")) {
                    if (getTutorPremiumStatus(context) != 1) {
                        if (context is HomeActivity) context.showPremiumDialog()
                    } else {
                        context.startActivity(Intent(context, CreateBatchActivity::class.java))
                    }
                } else {
                    Toast.makeText(context, R.string.faculty_access_error, Toast.LENGTH_SHORT).show()
                }
            }

            "UTIL_SMALL_SCREEN" -> {
                // The dialog receives the whole model, and only when paramOne is non-empty.
                if (!TextUtils.isEmpty(deeplinkModel.paramOne)) {
                    SmallScreenDialog(context, deeplinkModel).show()
                }
            }

            else -> {
                // Every screen not handled above is resolved and started. The userType passed here
                // is not used by resolveIntent.
                context.startActivity(resolveIntent(context, deeplinkModel, userType))
            }
        }
    }

    /**
     * Wraps the help video in an EXO_PLAYER_VIDEOS model and sends it through handleDeeplink. This
     * also sends a DeeplinkEvent, and the player opens with isReel false unless paramTwo is "1".
     */
    fun openHelpVideo(context: Context, videData: HelpVideoData) {
        val data = DeeplinkModel().apply {
            screen = "EXO_PLAYER_VIDEOS"
            paramOne = videData.url
            paramTwo = AppConstants.YesNo.NO.toString()
        }
        handleDeeplink(context, data)
    }

    /**
     * Builds a tel: URI from the number as given, with no encoding. ACTION_DIAL only fills in the
     * dialer and does not place the call.
     */
    fun dialIntent(phoneNo: String): Intent? {
        try {
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse("tel:$phoneNo")
            return dialIntent
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Non-tutors, including users with no stored role, get Freshchat conversations filtered to the
     * "support" tag. Tutors log a help event and then get Intercom: the composer pre-filled with
     * paramTwo when it has text, otherwise the messenger home.
     */
    private fun openHelpSideMenu(context: Context, model: DeeplinkModel, userType: Int?) {
        if (userType != AppConstants.UserRole.TUTOR.value) {
            val tags: ArrayList<String> = ArrayList()
            tags.add("support")
            // The filter title is read from an app_name string resource.
            Freshchat.showConversations(
                context,
                ConversationOptions().filterByTags(tags, context.getString(com.razorpay.R.string.app_name))
            )
        } else {
            AppConstants.logHelpEvent(
                context, "H&S Side Menu Click"
            )
            if (!TextUtils.isEmpty(model.paramTwo)) Intercom.client()
                .displayMessageComposer(model.paramTwo) else Intercom.client().displayMessenger()
        }
    }

    /**
     * The same non-tutor path as openHelpSideMenu. Tutors always land in the Intercom composer,
     * pre-filled with paramTwo or left empty, and no help event is logged.
     */
    private fun openHelpChat(context: Context, model: DeeplinkModel, userType: Int?) {
        if (userType != AppConstants.UserRole.TUTOR.value) {
            val tags: ArrayList<String> = ArrayList()
            tags.add("support")
            Freshchat.showConversations(
                context,
                ConversationOptions().filterByTags(tags, context.getString(com.razorpay.R.string.app_name))
            )
        } else {
            if (!TextUtils.isEmpty(model.paramTwo)) Intercom.client()
                .displayMessageComposer(model.paramTwo) else Intercom.client()
                .displayMessageComposer("")
        }
    }

    /**
     * The FAQ tag depends on role. Tutors also log a Freshchat event, and students and parents
     * share one analytics label. Any other role, such as -1 when none is stored, adds no tag and
     * logs nothing, but the FAQ screen still opens with an empty tag list.
     */
    private fun showFaqs(context: Context, userType: Int?) {
        val tags: ArrayList<String> = ArrayList()
        when (userType) {
            AppConstants.UserRole.TUTOR.value -> {
                tags.add("faqandroid")
                AppConstants.logFreshchatEvent("FAQ tutor click")
                AppConstants.logFaqEvent(context, "FAQ tutor click")
            }

            AppConstants.UserRole.STUDENT.value -> {
                tags.add("faqandroidstudent")
                AppConstants.logFaqEvent(context, "FAQ student/parent click")
            }

            AppConstants.UserRole.PARENT.value -> {
                tags.add("faqandroidparent")
                AppConstants.logFaqEvent(context, "FAQ student/parent click")
            }
        }
        // Every contact-us entry is hidden. The tags filter by category, and "FAQ" is the screen
        // title.
        Freshchat.showFAQs(
            context,
            FaqOptions().showContactUsOnAppBar(false).showContactUsOnFaqScreens(false)
                .showContactUsOnFaqNotHelpful(
                    false
                ).filterByTags(
                    tags, "FAQ",
                    FaqOptions.FilterType.CATEGORY
                )
        )
    }

    /**
     * Acts only when paramThree is "OPEN_ONHOLD_MODAL" in any case. It starts the bottom sheet at
     * once, carrying the whole model.
     */
    private fun openOnHoldSheet(context: Context, model: DeeplinkModel) {
        if (model.paramThree.equals("OPEN_ONHOLD_MODAL", true)) {
            val intent = Intent(context, BottomSheetBaseActivity::class.java)
            intent.putExtra(
                "DEEPLINK_MODEL", model
            )
            context.startActivity(intent)
        }
    }

    /**
     * isYoutube chooses between the YouTube player and PlayVideoActivity. isHtml is passed on only
     * to the YouTube player, and both report "Deeplink" as their source.
     */
    private fun buildVideoIntent(
        context: Context, isAutoPlay: Boolean, videoId: String?, isYoutube: Boolean, isHtml: Boolean
    ): Intent {
        // full links are reduced to the bare video id
        val extractedId =
            if (videoId?.substring(0, 5)?.contains("http") == true) {
                // Only the first five characters are checked, so "https..." is sent to
                // DateUtils.extractVideoId while a bare id such as "abc123" (prefix "abc12") is
                // kept as is. substring(0, 5) throws for an id shorter than five characters.
                DateUtils.extractVideoId(videoId ?: "")
            } else videoId
        // The remaining YouTube launcher arguments are passed as they stand.
        return if (isYoutube) {
            YTPlayerActivity.launcher.createIntent(
                context, isHtml, isAutoPlay, extractedId, null, "Deeplink", 0, null
            )
        } else {
            Intent(
                context,
                PlayVideoActivity::class.java
            ).putExtra("PARAM_SOURCE", "Deeplink")
                .putExtra("PARAM_VIDEO_ID", extractedId)
        }
    }

    /**
     * The return type is nullable, but getInt always yields an Int, so the result is never null.
     * It is -1 when no role is stored.
     */
    fun getCurrentUserType(ctx: Context): Int? = ctx.getSharedPreferences(
        "valmera_pref", Context.MODE_PRIVATE
    ).getInt("PREF_KEY_CURRENT_USER_TYPE", -1)

    /**
     * Null when no premium type is stored; CREATE_BATCH then does nothing.
     */
    fun getTutorPremiumType(ctx: Context): String? = ctx.getSharedPreferences(
        "valmera_pref", Context.MODE_PRIVATE
    ).getString("PREF_KEY_CURRENT_TUTOR_PREMIUM_TYPE", null)

    /**
     * -1 when no status is stored, which CREATE_BATCH treats like any status other than 1.
     */
    fun getTutorPremiumStatus(ctx: Context): Int? = ctx.getSharedPreferences(
        "valmera_pref", Context.MODE_PRIVATE
    ).getInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", -1)

    /**
     * Hands the text, possibly null, to ErrorLogger.copyToClipboard with the arguments in reversed
     * order.
     */
    fun copyToClipboard(text: String?, mContext: Context) {
        ErrorLogger.copyToClipboard(mContext, text)
    }
}
