/*
 * The full-screen dark panel that slides over home (settings, achievements): a fixed header row at
 * the top, under the status bar, and a vertically scrolling body below it. One form takes any
 * header composable; the other builds the standard header from a title and an optional back
 * button, and lets the caller own the scroll state.
 */
package io.evnonix.core.ui.templates

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.tokens.geistFontFamily

/**
 * Panel with the standard header: [title] centred, and a back arrow at the start when [onBack]
 * is given ([backContentDescription] labels it). [content] scrolls with [scrollState].
 */
@Composable
fun OverlayPanelTemplate(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    backContentDescription: String? = null,
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable ColumnScope.() -> Unit,
) {
    OverlayPanelTemplate(
        header = { PanelTitleBar(title, onBack, backContentDescription) },
        body = content,
        modifier = modifier,
        scrollState = scrollState,
    )
}

/**
 * Panel with a caller-drawn [header] pinned at the top and a scrolling [body].
 */
@Composable
fun OverlayPanelTemplate(
    header: @Composable () -> Unit,
    body: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
    scrollState: ScrollState = rememberScrollState(),
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(PanelBackground)
            .statusBarsPadding(),
    ) {
        header()
        // The body takes the rest of the height and scrolls on its own; the header stays put.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(scrollState)
                .navigationBarsPadding(),
        ) {
            body()
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** 56dp bar: optional back arrow at the start, the title centred across the whole width. */
@Composable
private fun PanelTitleBar(title: String, onBack: (() -> Unit)?, backContentDescription: String?) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 4.dp),
    ) {
        if (onBack != null) {
            IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = backContentDescription,
                    tint = Color.White,
                )
            }
        }
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 56.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = geistFontFamily,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Panels are black; their groups are drawn in faint white on top (see BivrGlassGroup). */
private val PanelBackground = Color.Black
