/*
 * Intro pages that differ only in their text: each subclass passes a string resource to
 * WelcomeFragment, whose constructor names the shared layout and whose onViewCreated puts that
 * string into the page's text view.
 */
package com.garmedor.norwegian5000wordswithpictures.app_introductions

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garmedor.norwegian5000wordswithpictures.R

/** An intro page: a picture and a short text about the app. */
abstract class WelcomeFragment(private val textId: Int) : Fragment(R.layout.fragment_welcome) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Int overload of setText looks up a string resource, so textId must be a string id,
        // not raw text.
        view.findViewById<TextView>(R.id.tvWelcome).setText(textId)
    }
}

class Welcome0Fragment : WelcomeFragment(R.string.welcome_0)

class Welcome1Fragment : WelcomeFragment(R.string.welcome_1)

class Welcome2Fragment : WelcomeFragment(R.string.welcome_2)

class Welcome3Fragment : WelcomeFragment(R.string.welcome_3)

class Welcome4Fragment : WelcomeFragment(R.string.welcome_4)

class Welcome5Fragment : WelcomeFragment(R.string.welcome_5)

class Welcome6Fragment : WelcomeFragment(R.string.welcome_6)
