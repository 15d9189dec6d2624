// Stand-in for the SwipeBackLayout library (not served by any registry): the activity that a page
// extends to be closed by a swipe from its left edge. Swiping is not rebuilt: it is a plain
// AppCompatActivity.
package me.imid.swipebacklayout.lib.app;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
}
