/*
 * Extension functions that let code call the session methods on a BottomSheetBaseActivityViewModel
 * directly. Each forwards its arguments unchanged to the view model's base and returns what that
 * returns. Saving login details, saving tokens and logging out therefore behave exactly as in
 * BaseViewModel, with no state of their own here.
 */
package co.valmera.app.ui.base

import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails

// The session calls BottomSheetBaseActivityViewModel makes on itself: BaseViewModel's.
fun BottomSheetBaseActivityViewModel.saveUserLoginDetails(details: UserLoginDetails?) = base.saveUserLoginDetails(details)
fun BottomSheetBaseActivityViewModel.saveTokens(details: UserLoginDetails?) = base.saveTokens(details)
fun BottomSheetBaseActivityViewModel.saveTutorLoginDetails(details: TutorLoginDetails?) = base.saveTutorLoginDetails(details)
fun BottomSheetBaseActivityViewModel.saveStudentLoginDetails(details: StudentLoginDetails?) = base.saveStudentLoginDetails(details)
fun BottomSheetBaseActivityViewModel.saveParentLoginDetails(details: ParentLoginDetails?) = base.saveParentLoginDetails(details)
fun BottomSheetBaseActivityViewModel.performLogout(showMessage: Boolean, openLogin: Boolean) = base.performLogout(showMessage, openLogin)
