/*
 * Shows a bottom sheet that back presses and outside taps can't close, so the user has two ways
 * out. Accepting saves a true UserAgreement flag in MainActivity.sp and dismisses the sheet.
 * Declining finishes the host activity. Two text views open MainActivity.resultData.agreementUrl
 * with ACTION_VIEW.
 */
package sz.cc.ui.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import sz.cc.MainActivity
import sz.cc.databinding.DialogUserAgreementBinding

class UserAgreementDialog : BottomSheetDialogFragment() {
    private lateinit var binding: DialogUserAgreementBinding
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit, so the listeners set in onViewCreated depend on this running first.
        binding = DialogUserAgreementBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCancelable(false)
        binding.textView8.setOnClickListener { activity?.finish() }
        binding.bt.setOnClickListener {
            MainActivity.sp.edit().putBoolean("UserAgreement", true).apply()
            dismiss()
        }
        binding.textView3.setOnClickListener { openWeb() }
        binding.textView5.setOnClickListener { openWeb() }
    }

    private fun openWeb() {
        val web: Intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(MainActivity.resultData.agreementUrl)
        )
        startActivity(web)
    }
}
