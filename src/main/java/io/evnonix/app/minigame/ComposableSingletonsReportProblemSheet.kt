/*
 * Holds the report-problem sheet's close icon and send label as top-level composable lambdas, so
 * each is a single instance created once rather than rebuilt on every recomposition.
 */
package io.evnonix.app.minigame

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import io.evnonix.app.R

/**
 * 回報問題面板的內容：
 * - [reportCloseIcon]：「關閉」圖示（contentDescription = `report_close_cd`，灰色）
 * - [reportSendText]：「送出」按鈕文字（18sp、Bold、白色）
 */
internal val reportCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(R.string.report_close_cd),
        tint = Color.Gray,
    )
}

/**
 * Unlike the close icon, which takes no receiver, this lambda needs RowScope to fit a Button
 * content slot; with no maxLines set, the label may wrap.
 */
internal val reportSendText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.report_send),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
    )
}
