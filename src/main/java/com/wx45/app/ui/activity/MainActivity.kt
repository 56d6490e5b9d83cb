/*
 * Shows one full-screen image under the app theme with transparent system bars. onCreate builds
 * the Compose tree: the theme wraps a side effect that recolors the bars, then a background
 * Surface holding the cropped image.
 */
package com.wx45.app.ui.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.wx45.app.R
import com.wx45.app.ui.activity.ui.theme.Wx45AppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Wx45AppTheme {
                // Emits no layout; it only applies the bar colors once each composition commits.
                transparentSystemBars()
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    SplashImage()
                }
            }
        }
    }
}
@Composable
fun transparentSystemBars() {
    val controller = rememberSystemUiController()
    // A light system theme yields dark icons so they stay readable over light content, and a dark
    // theme yields light icons.
    val useDarkIcons = !isSystemInDarkTheme()

    // Draw edge to edge: both system bars transparent, icon tint follows the system theme
    SideEffect {
        controller.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = useDarkIcons,
            isNavigationBarContrastEnforced = false
        )
    }
}

@Composable
fun SplashImage() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
            Image(
                painter = painterResource(id = R.drawable.s1),
                contentDescription = "欢迎页1",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
@Preview(showBackground = true)
@Composable
fun SplashImagePreview() {
    // Omits the Surface and the bar setup, so only the image renders.
    Wx45AppTheme {
        SplashImage()
    }
}
