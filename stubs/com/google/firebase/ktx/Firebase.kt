// Stand-in for Firebase's Kotlin entry point (no registry serves Firebase): the receiver of the
// `storage` extension, nothing more.
package com.google.firebase.ktx

object Firebase
