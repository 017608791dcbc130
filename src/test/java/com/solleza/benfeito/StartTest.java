package com.solleza.benfeito;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.drben.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void splashShowsVersionAndFirstRunGoesToHelp() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BenFeito);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("version 1.0", ((TextView) splash.findViewById(R.id.versionNumber)).getText().toString());
        waitFor(() -> AppHelper.lastAuthResponse.contains("options"));
        idle(4500);
        Help help = next(splash);
        assertTrue(help.getIntent().getStringExtra("options").contains("options"));
    }
}
