package com.garmedor.norwegian5000wordswithpictures.vocabularies.language.fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.garmedor.norwegian5000wordswithpictures.R
import com.garmedor.norwegian5000wordswithpictures.app_introductions.SetupDataViewModel
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.documentdirectory.DocumentDirectory
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.documentdirectory.DocumentDirectoryType
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.translation.Translator

/**
 * The intro's last page: the user picks their language, which is saved where Translator reads it.
 * It also shows the progress of the first-run setup until the data is in place, or its failure.
 */
class SetLanguageFragment : Fragment(R.layout.fragment_set_language) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pbSetup = view.findViewById<ProgressBar>(R.id.pbSetup)
        // The activity's ViewModel, which runs the setup.
        val setupDataViewModel = ViewModelProvider(requireActivity())[SetupDataViewModel::class.java]
        setupDataViewModel.getDataViewModel().observe(viewLifecycleOwner) { pbSetup.progress = it }
        setupDataViewModel.isDownloadFinished().observe(viewLifecycleOwner) {
            pbSetup.isVisible = false
            // false: the main data could not be downloaded.
            if (!it) Toast.makeText(view.context, R.string.setup_failed, Toast.LENGTH_LONG).show()
        }

        val lvLanguage = view.findViewById<ListView>(R.id.lvLanguage)
        lvLanguage.adapter = ArrayAdapter.createFromResource(
            view.context, R.array.languages, android.R.layout.simple_list_item_single_choice
        )
        lvLanguage.setOnItemClickListener { parent, _, position, _ ->
            DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataSaved)
            Translator.languageFile.writeText(parent.getItemAtPosition(position).toString())
        }
    }
}
