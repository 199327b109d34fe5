/*
 * Shows a fixed information screen. The fragment inflates fragment_info, and once its view exists
 * it fills the version text view with hard-coded Russian text giving the app version, build type
 * and thanks to a tester.
 */
package ru.velmemex.zdrava.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.velmemex.zdrava.R

class InfoFragment : Fragment(R.layout.fragment_info) {

    companion object {
        /**
         * userId travels in the arguments Bundle, which the framework restores when it recreates
         * the fragment, so the value survives rotation and process death.
         */
        fun newInstance(userId: String): InfoFragment {
            val args = Bundle()
            args.putString("userId", userId)
            val fragment = InfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This runs after the layout passed to the constructor is inflated, so findViewById can find
     * versionTextView. A layout without that id gives null, and the text assignment would throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val versionTextView = view.findViewById<TextView>(R.id.versionTextView)

        val text = "Версия приложения: 0.1.7\n" +
                "Тип сборки: debug\n\n" +
                "Спасибо:\n" +
                "  - Ивану Петрову за тестирование и отзывы"

        versionTextView.text = text
    }
}
