/*
 * Builds the ringtone home screen: onCreateView inflates the binding and wires each button to open
 * another screen and log an analytics event. The manage button does not open its screen directly;
 * it asks the RingtonePermissionManager for permission, and the manager calls back onGranted,
 * which opens ManageRingtoneActivity. The manager exists only from onViewCreated to onDestroyView,
 * and the host activity must pass permission results in through forwardPermissionResult. The
 * notification switch state is kept in step with MainActivity in both directions.
 */
package com.torsavia.videotomp3.ringtone

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.torsavia.videotomp3.FavoriteActivity
import com.torsavia.videotomp3.MainActivity
import com.torsavia.videotomp3.PremiumActivity
import com.torsavia.videotomp3.RequestRingtoneActivity
import com.torsavia.videotomp3.SettingsActivity
import com.torsavia.videotomp3.ringtone.manage.ManageRingtoneActivity
import com.torsavia.videotomp3.widget.CustomSwitchCompat
import freeringtonesforandroid.bestringtoneapp.ringtone.R
import unnamed.Analytics
import unnamed.Preferences
import unnamed.RingtoneHomeBinding
import unnamed.BaseFragment

class RingtoneHomeFragment : BaseFragment(), RingtonePermissionManager.GrantListener {

    /**
     * Non-null only between onViewCreated and onDestroyView; the safe calls turn clicks, resumes
     * and forwarded results outside that window into no-ops.
     */
    private var presenter: RingtonePermissionManager? = null

    /**
     * Set in onCreateView; the public methods check isInitialized because the host activity may
     * call them before the view exists.
     */
    private lateinit var binding: RingtoneHomeBinding

    private fun setupViews() {
        val fragment = this
        binding.manageButton.setOnClickListener { view ->
            handleManageClick(fragment, view)
        }
        binding.favoriteButton.setOnClickListener { view ->
            handleFavoriteClick(fragment, view)
        }
        binding.premiumButton.setOnClickListener { view ->
            handlePremiumClick(fragment, view)
        }
        // Set before the listener is attached, so this initial sync does not call back into
        // MainActivity; it falls back to unchecked when the host is not a MainActivity.
        binding.notificationSwitch.setCheckedProgrammatically(
            (activity as? MainActivity)?.isNotificationChecked ?: false
        )
        binding.notificationSwitch.setOnCheckedChangeListener { button, isChecked ->
            handleNotificationToggle(fragment, button, isChecked)
        }
        binding.requestButton.setOnClickListener { view ->
            handleRequestClick(fragment, view)
        }
        binding.settingsButton.setOnClickListener { view ->
            handleSettingsClick(fragment, view)
        }
        val savedText = Preferences.getString("kru8b8q1l9", "")
        if (savedText.isNotEmpty()) {
            binding.labelText.setText(R.string.lw)
        }
        // When the stored flag is true, the premium button starts hidden.
        if (Preferences.getBoolean("kmgJSgyY", false)) {
            hidePremiumButton()
        }
    }

    private fun handleManageClick(fragment: RingtoneHomeFragment, view: View) {
        fragment.openManage()
    }

    private fun handleFavoriteClick(fragment: RingtoneHomeFragment, view: View) {
        fragment.openFavorites()
    }

    private fun handlePremiumClick(fragment: RingtoneHomeFragment, view: View) {
        if (fragment.isAlive()) {
            PremiumActivity.launch(fragment.activity, 7)
        }
    }

    private fun handleNotificationToggle(
        fragment: RingtoneHomeFragment,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        // The cast throws if the switch is not a CustomSwitchCompat; isFromUser separates taps
        // from programmatic changes, so only taps are logged.
        fragment.setNotificationEnabled(isChecked, (button as CustomSwitchCompat).isFromUser())
    }

    private fun handleRequestClick(fragment: RingtoneHomeFragment, view: View) {
        fragment.openRequest()
    }

    private fun handleSettingsClick(fragment: RingtoneHomeFragment, view: View) {
        fragment.openSettings()
    }

    private fun openFavorites() {
        if (isAlive()) {
            startActivity(Intent(activity, FavoriteActivity::class.java))
            Analytics.logEvent("MyPV", "Favorite")
        }
    }

    private fun openManage() {
        if (isAlive()) {
            // Only asks for permission, and the manage screen opens later from onGranted; the
            // event is logged even when presenter is null and nothing is requested.
            presenter?.requestRuntimePermission(2, 4, false)
            Analytics.logEvent("MyPV", "Manage")
        }
    }

    private fun setNotificationEnabled(isChecked: Boolean, fromUser: Boolean) {
        (activity as? MainActivity)?.setSwitchChecked(isChecked)
        if (fromUser) {
            Analytics.logEvent("MyPV", "Notification")
        }
    }

    private fun openRequest() {
        if (isAlive()) {
            startActivity(Intent(activity, RequestRingtoneActivity::class.java))
            Analytics.logEvent("MyPV", "Request")
        }
    }

    private fun openSettings() {
        if (isAlive()) {
            startActivity(Intent(activity, SettingsActivity::class.java))
            Analytics.logEvent("MyPV", "Settings")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RingtoneHomeBinding.inflate(inflater, container, false)
        setupViews()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released and cleared so this manager is not reused; onViewCreated creates a fresh one
        // for the next view.
        presenter?.release()
        presenter = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including a return from another screen.
        presenter?.refreshAfterSettings(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built from the host activity, with this fragment as the grant listener.
        RingtonePermissionManager(requireActivity()).also {
            it.setPermissionListener(this)
            presenter = it
        }
    }

    /**
     * The request code is ignored, so any grant opens the manage screen.
     */
    override fun onGranted(code: Int) {
        if (isAlive()) {
            startActivity(Intent(activity, ManageRingtoneActivity::class.java))
        }
    }

    fun hidePremiumButton() {
        if (::binding.isInitialized) {
            binding.premiumButton.visibility = View.GONE
        }
    }

    /**
     * Results reach the manager only through this method; they are dropped when no manager exists.
     */
    fun forwardPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        presenter?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun setNotificationChecked(checked: Boolean) {
        if (::binding.isInitialized) {
            binding.notificationSwitch.setCheckedProgrammatically(checked)
        }
    }
}
