// Stand-in for the HTML5+ runtime, the host that loads the plug-in: the entry activity that the
// manifest's two launcher aliases open. The real one shows the page; this one is a plain, empty screen.
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
