/*
 * Receives start, percent progress, finish or failure events from MyDownloadManager.
 */
package com.garmedor.norwegian5000wordswithpictures.settings.helpers.download

interface MyDownloadListener {
  fun onStartDownload()
  fun onProgress(progress: Int)
  fun onFinishDownload()
  fun onFail(errorInfo: String)
}
