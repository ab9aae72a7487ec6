/*
 * Shows a cancellable language picker dialog whose list starts with the device's system language,
 * followed by the entries of LanguageData.languageList. showLanguageDialog builds that list, sizes
 * the dialog window and passes the list, the dialog and the listener to LanguageAdapter. The
 * adapter marks the row at selectedPosition with its own end drawable. When a row's text or check
 * box is clicked, it dismisses the dialog and reports the adapter position to the listener, so
 * position 0 means the system language and position n means languageList[n - 1].
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import freeringtonesforandroid.bestringtoneapp.ringtone.R
import java.util.Locale

class LanguageDialog {

    interface OnLanguageSelectedListener {
        fun onItemSelected(position: Int)
    }

    fun showLanguageDialog(
        context: Activity,
        selectedPosition: Int,
        listener: OnLanguageSelectedListener?
    ) {
        val binding = DialogLanguageBinding.inflate(LayoutInflater.from(context))
        val dialog = AlertDialog.Builder(context)
            .setCancelable(true)
            .setView(binding.root)
            .show()

        // Tapping outside the dialog closes it without calling the listener, so no selection is
        // reported.
        dialog.setCanceledOnTouchOutside(true)

        val window = dialog.window
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = it.attributes
            // Width is the screen width minus 48 dp. For example, a 1080 px screen where 48 dp
            // converts to 144 px gives 936 px. The window is read after show(), so this sizing is
            // applied to the dialog already on screen.
            layoutParams.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 48f)
            it.attributes = layoutParams
        }

        // Mục đầu tiên là ngôn ngữ hiện tại của hệ thống
        val listLanguage = arrayListOf<String>()
        // The system configuration's locale is read here, not the app's own resources, and its
        // language name is written in that same language.
        listLanguage.add(
            String.format(
                Locale.ENGLISH,
                "%s (%s)",
                context.getString(R.string.am),
                Resources.getSystem().configuration.locale.getDisplayLanguage(Resources.getSystem().configuration.locale)
            )
        )

        // Thêm các ngôn ngữ có sẵn vào sau
        listLanguage.addAll(LanguageData.languageList)

        binding.rvLanguage.layoutManager = LinearLayoutManager(context)
        // The adapter keeps the dialog so it can dismiss it once a language is picked.
        binding.rvLanguage.adapter = LanguageAdapter(context, listLanguage, selectedPosition, dialog, listener)
    }

    class LanguageAdapter(
        private var context: Context,
        private val listData: ArrayList<String>,
        private val selectedPosition: Int,
        private val dialog: AlertDialog,
        private var listener: OnLanguageSelectedListener?
    ) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>(), View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

        /**
         * Bottom padding in pixels for each row; the last row gets twice this.
         */
        private var padding = ScreenUtils.dpToPx(context, 12f)

        class LanguageViewHolder(private val binding: ListItemLanguageBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun getBinding(): ListItemLanguageBinding {
                return binding
            }
        }

        override fun getItemCount(): Int {
            return if (listData.isEmpty()) 0 else listData.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
            val binding = ListItemLanguageBinding.inflate(LayoutInflater.from(context), parent, false)
            return LanguageViewHolder(binding)
        }

        override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                dialog.dismiss()
                val position = button?.tag as Int
                listener?.onItemSelected(position)
            }
        }

        /**
         * Handles clicks on both the text and the check box of a row. The tag set in bindItem
         * carries the row position, which is passed on unchanged after the dialog is dismissed.
         */
        override fun onClick(view: View?) {
            dialog.dismiss()
            val position = view?.tag as Int
            listener?.onItemSelected(position)
        }

        private fun bindItem(holder: LanguageViewHolder, position: Int) {
            val language = listData[position]
            holder.getBinding().tvLanguage.text = language

            // Only the row equal to selectedPosition shows h1 and every other row shows h2. The
            // mark does not follow clicks, because the dialog closes on any pick.
            val rightDrawable =
                if (selectedPosition == position) R.drawable.h1 else R.drawable.h2
            holder.getBinding().tvLanguage.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, rightDrawable, 0
            )

            // With five rows, position 4 gets padding * 2 and positions 0 to 3 get padding.
            // Because every bind sets this value, a recycled last-row view gets its padding reset.
            val bottomPadding = if (position == listData.size - 1) padding * 2 else padding
            holder.getBinding().tvLanguage.setPadding(
                holder.getBinding().tvLanguage.paddingStart,
                holder.getBinding().tvLanguage.paddingTop,
                holder.getBinding().tvLanguage.paddingEnd,
                bottomPadding
            )

            // set click cho tv
            holder.getBinding().tvLanguage.tag = position
            // The tag is rewritten on every bind, so a recycled view reports its current position
            // rather than an old one.
            holder.getBinding().tvLanguage.setOnClickListener(this)

            // set click cho cb
            holder.getBinding().cbLanguage.tag = position
            holder.getBinding().cbLanguage.setOnClickListener(this)
        }
    }
}
