/*
 * Enumerates report reasons, each pairing a lowercase string key with an Android string resource
 * id for its label; @param:StringRes targets the constructor parameter.
 */
package io.evnonix.app.minigame

import androidx.annotation.StringRes
import io.evnonix.app.R

enum class MiniGameReportReason(
  val key: String,
  @param:StringRes val labelRes: Int,
) {
  TRANSLATION("translation", R.string.report_reason_translation),
  SENTENCE("sentence", R.string.report_reason_sentence),
  IMAGE("image", R.string.report_reason_image),
  OPTIONS("options", R.string.report_reason_options),
  GAMEPLAY("gameplay", R.string.report_reason_gameplay),
  OTHER("other", R.string.report_reason_other),
}
