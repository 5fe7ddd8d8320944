/*
 * Checks two library pieces on their own. The first is the call-to-action button in the
 * full-screen layout, which should swap in an animated shine background after its first layout.
 * The second is StreamGobbler, which should collect a real process's output as lines.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import shell.StreamGobbler;

/**
 * ShiningButton builds its shine once it has a width; StreamGobbler reads a process's output.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void shiningButtonBuildsTwentyFrameSweepOnceItHasAWidth() {
        View screen = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.cp_full_screen_layout, null);
        View button = screen.findViewById(R.id.btnCTA);
        // Before any layout the width is 0 and no sweep has been built.
        assertFalse(button.getBackground() instanceof AnimationDrawable);

        button.layout(0, 0, 300, 48);
        AnimationDrawable shine = (AnimationDrawable) button.getBackground();
        // 21 frames: frame 0 is held for 1000 ms, then 20 sweep frames follow.
        assertEquals(21, shine.getNumberOfFrames());
        assertEquals(1000, shine.getDuration(0));
        // Band width is 60 dp converted to pixels with the screen density.
        int band = (int) (60 * button.getResources().getDisplayMetrics().density);
        LayerDrawable first = (LayerDrawable) shine.getFrame(1);
        LayerDrawable last = (LayerDrawable) shine.getFrame(20);
        // Layer 1 is the band. Frame 1 puts it just off the left edge, from -band to 0 of the 300
        // px button; frame 20 puts it just off the right edge, from 300 to 300 + band.
        assertEquals(-band, first.getLayerInsetLeft(1));
        assertEquals(300, first.getLayerInsetRight(1));
        assertEquals(300, last.getLayerInsetLeft(1));
        assertEquals(-band, last.getLayerInsetRight(1));
    }

    @Test
    public void streamGobblerReadsProcessOutputLineByLine() throws Exception {
        // printf turns the two-character \n escapes into newlines, printing "a", an empty line,
        // then "b" with no final newline; the expected list shows that both the empty line and the
        // unterminated last line are kept.
        Process printf = new ProcessBuilder("printf", "a\\n\\nb").start();
        List<String> lines = new ArrayList<>();
        StreamGobbler gobbler = new StreamGobbler("out", printf.getInputStream(), lines);
        gobbler.start();
        // Bounded wait, so a stuck reader fails the test instead of hanging it.
        gobbler.join(5000);
        assertTrue(printf.waitFor() == 0);
        assertEquals(List.of("a", "", "b"), lines);
    }
}
