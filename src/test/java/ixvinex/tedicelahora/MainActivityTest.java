/*
 * Robolectric tests that start MainActivity through an ActivityController and check its behaviour
 * one feature at a time: window flags and fonts, the volume bar and its speaker image, toggle
 * beeps, speech on resume, TTS start-up outcomes, the info dialog and the message editor. Every
 * test begins with abrir(), either directly or through escribirEnElEditor(), which sets the shared
 * controller, activity and start time. Spoken output is read from the TextToSpeech shadow after a
 * pause and resume. Times are checked with assertHora, which accepts any second since the activity
 * was opened.
 */
package ixvinex.tedicelahora;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowTypeface;

import java.util.Date;
import java.util.Locale;

/**
 * Los trabajos del reloj parlante, uno a uno, a través de MainActivity tal como la mueve el teléfono.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Message spoken when no custom text is saved, filled with hour, minute and second in that
     * order; assertHora applies it to every second in its window.
     */
    private static final String POR_DEFECTO = "Son las %d horas %d minutos %d segundos ";

    // Volumen en los bordes de cada tramo (máximo 15) y el altavoz que le toca; seguidos, cada uno
    // mueve la barra
    private static final int[][] TRAMOS = {{0, R.drawable.altavoz0}, {1, R.drawable.altavoz1},
            {4, R.drawable.altavoz1}, {5, R.drawable.altavoz2}, {9, R.drawable.altavoz2},
            {10, R.drawable.altavoz3}, {14, R.drawable.altavoz3}, {15, R.drawable.altavoz4}};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Wall-clock milliseconds when abrir() started, the lower bound of the window that assertHora
     * accepts.
     */
    private long antes;

    /**
     * The volume is set after buildActivity but before setup(), so it is already in place when
     * setup() runs create, start and resume; the tests expect the bar to start at this value.
     */
    private void abrir(int volumen) {
        antes = System.currentTimeMillis();
        controller = Robolectric.buildActivity(MainActivity.class);
        audio().setStreamVolume(STREAM_MUSIC, volumen, 0);
        activity = controller.setup().get();
    }

    /**
     * Uses controller.get() rather than the activity field, so it works between buildActivity and
     * setup(), before the activity field is assigned.
     */
    private AudioManager audio() {
        return (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns the resource id the drawable was inflated from, so tests compare images by id
     * instead of by pixels.
     */
    private static int dibujo(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    // Pulsa y suelta como un dedo, comprobando la imagen mientras está pulsado y después
    private static void pulsar(View boton, int pulsado, int suelto) {
        boton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(pulsado, dibujo(boton.getBackground()));
        boton.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(suelto, dibujo(boton.getBackground()));
        // Runs queued main-thread work, so anything the tap posted has happened before the caller
        // checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The four fields hold, in order, the text before the hour, after the hour, after the minutes
     * and after the seconds, as the hints in pistasSoloConElCampoVacio show.
     */
    private void escribir(String s1, String s2, String s3, String s4) {
        activity.editText.setText(s1);
        activity.editText2.setText(s2);
        activity.editText3.setText(s3);
        activity.editText4.setText(s4);
    }

    // Interruptor encendido y editor abierto con un mensaje propio escrito
    private void escribirEnElEditor() {
        // Volume 0 and toggle on, so the next resume speaks.
        abrir(0);
        activity.toggle.performClick();
        activity.button3.performClick();
        escribir("Eran las", "y", "con", "segundos");
    }

    private String volverAlFrente() {
        // Clearing first means a null result proves nothing was spoken on this resume, not just on
        // an earlier one.
        shadowOf(activity.tts).clearLastSpokenText();
        controller.pause().resume();
        return shadowOf(activity.tts).getLastSpokenText();
    }

    private void atras() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    // La hora puede avanzar mientras corre la prueba: vale cualquier segundo desde abrir() hasta ahora
    private void assertHora(String formato, String real) {
        // Starts at antes rounded down to a whole second (12345678 ms gives 12345000) and tries
        // each second up to now, using Date's local-time getters; if no second matches, the
        // AssertionError below is thrown.
        for (long t = antes / 1000 * 1000; t <= System.currentTimeMillis(); t += 1000) {
            Date d = new Date(t);
            if (String.format(formato, d.getHours(), d.getMinutes(), d.getSeconds()).equals(real)) {
                return;
            }
        }
        throw new AssertionError("no es la hora de la prueba: " + real);
    }

    private void assertHoraEnElEditor() {
        // With %d there is no zero padding, so the three views must show "9", not "09", for a
        // match.
        assertHora("%d:%d:%d", activity.textView1.getText() + ":" + activity.textView2.getText()
                + ":" + activity.textView3.getText());
    }

    @Test
    public void abreLaPantallaPrincipal() {
        abrir(0);
        assertEquals(View.VISIBLE, activity.Layout1.getVisibility());
        // The editor layout must be INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.Layout2.getVisibility());
        int flags = activity.getWindow().getAttributes().flags;
        for (int flag : new int[] {WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED}) {
            // Masking keeps only this flag's bit, so the check fails unless that bit is set.
            assertEquals(flag, flags & flag);
        }
        for (TextView vista : new TextView[] {activity.digitalClock, activity.textView1}) {
            ShadowTypeface fuente = Shadow.extract(vista.getTypeface());
            assertEquals("fonts/digital-7.otf", fuente.getFontDescription().getFamilyName());
        }
        assertEquals(R.drawable.fondorelojdigitalrojo, dibujo(activity.digitalClock.getBackground()));
        assertHoraEnElEditor();
    }

    @Test
    public void volumenAlArrancar() {
        // Each entry opens a fresh activity: volumes 1 to 4 give altavoz1, 5 to 9 give altavoz2,
        // 10 to 14 give altavoz3, and only 0 and 15 have images of their own.
        for (int[] tramo : TRAMOS) {
            abrir(tramo[0]);
            assertEquals(15, activity.seekBar.getMax());
            assertEquals(tramo[0], activity.seekBar.getProgress());
            assertEquals("volumen " + tramo[0], tramo[1], dibujo(activity.imageView.getDrawable()));
        }
        // Un teléfono con otro máximo: la barra llega a ese máximo
        controller = Robolectric.buildActivity(MainActivity.class);
        // The maximum is changed before setup(), so the bar's max is taken from this value instead
        // of the default 15.
        shadowOf(audio()).setStreamMaxVolume(7);
        audio().setStreamVolume(STREAM_MUSIC, 7, 0);
        activity = controller.setup().get();
        assertEquals(7, activity.seekBar.getMax());
        assertEquals(7, activity.seekBar.getProgress());
    }

    @Test
    public void barraDeVolumenPorTramos() {
        // Starting at 7 means that even the first entry, 0, moves the bar.
        abrir(7);
        for (int[] tramo : TRAMOS) {
            activity.seekBar.setProgress(tramo[0]);
            // Moving the bar must write the music stream volume, not only change the image.
            assertEquals(tramo[0], audio().getStreamVolume(STREAM_MUSIC));
            assertEquals("volumen " + tramo[0], tramo[1], dibujo(activity.imageView.getDrawable()));
        }
    }

    @Test
    public void interruptorPitaYCambiaElFondo() {
        abrir(0);
        activity.toggle.performClick();
        assertEquals(R.drawable.fondorelojdigitalverde, dibujo(activity.digitalClock.getBackground()));
        activity.toggle.performClick();
        assertEquals(R.drawable.fondorelojdigitalrojo, dibujo(activity.digitalClock.getBackground()));
        // Two clicks give two tones; only the second, played when switching off, has its type
        // checked.
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(1).type());
    }

    @Test
    public void diceLaHoraAlVolverSoloSiEstaEncendido() {
        abrir(0);
        // Setup already resumed the activity, but with the toggle off nothing was spoken.
        assertNull(shadowOf(activity.tts).getLastSpokenText());
        activity.toggle.performClick();
        assertHora(POR_DEFECTO, volverAlFrente());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(activity.tts).getQueueMode());
        activity.toggle.performClick();
        assertNull(volverAlFrente());
    }

    @Test
    public void motorSinVozAvisaConSnackbar() {
        abrir(0);
        // The init callback is called by hand; no language availability was added, so the default
        // locale counts as unsupported.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The snackbar is shown through the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Locale.getDefault(), shadowOf(activity.tts).getCurrentLanguage());
        TextView aviso = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Lenguaje no soportado", aviso.getText().toString());
        assertEquals("Lenguaje no soportado", ShadowLog.getLogsForTag("error").get(0).msg);
    }

    @Test
    public void motorConVozQuedaPreparado() {
        abrir(0);
        // Making the default locale available before init turns the same callback into the
        // supported path.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Locale.getDefault(), shadowOf(activity.tts).getCurrentLanguage());
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));
        assertEquals("TTS Preparado", ShadowLog.getLogsForTag("MUY BIEN").get(0).msg);
        // Al girar la pantalla se apaga el motor de la actividad anterior
        TextToSpeech anterior = activity.tts;
        // recreate() destroys the old activity, which must shut down its own engine.
        controller.recreate();
        assertTrue(shadowOf(anterior).isShutdown());
    }

    @Test
    public void infoAbreLasInstrucciones() {
        abrir(0);
        // While pressed the info button shows info2 and then returns to info; the tap must open a
        // dialog.
        pulsar(activity.button, R.drawable.info2, R.drawable.info);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        TextView titulo = dialogo.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Instrucciones de uso", titulo.getText().toString());
        TextView mensaje = dialogo.findViewById(android.R.id.message);
        // Only the opening of the instructions text is checked.
        assertTrue(mensaje.getText().toString().startsWith("Abre la aplicación, activa el botón"));
        assertEquals("ENTENDIDO", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void configAbreElEditorConLaHora() {
        abrir(0);
        for (TextView hora : new TextView[] {activity.textView1, activity.textView2, activity.textView3}) {
            // The hour views are emptied first, so a match after pressing config proves the button
            // refilled them.
            hora.setText("");
        }
        pulsar(activity.button3, R.drawable.config2, R.drawable.config);
        assertEquals(View.INVISIBLE, activity.Layout1.getVisibility());
        assertEquals(View.VISIBLE, activity.Layout2.getVisibility());
        assertHoraEnElEditor();
    }

    @Test
    public void pistasSoloConElCampoVacio() {
        abrir(0);
        EditText[] campos = {activity.editText, activity.editText2, activity.editText3, activity.editText4};
        String[] pistas = {"Son las ", " horas ", " minutos ", " segundos "};
        for (int i = 0; i < campos.length; i++) {
            assertEquals(pistas[i], campos[i].getHint().toString());
            campos[i].setText("algo");
            // Any text in the field clears its hint to an empty string; emptying the field
            // restores it.
            assertEquals("", campos[i].getHint().toString());
            campos[i].setText("");
            assertEquals(pistas[i], campos[i].getHint().toString());
        }
    }

    @Test
    public void aceptarGuardaElMensajeYUnCampoVacioGuardaElAnterior() {
        escribirEnElEditor();
        pulsar(activity.botonAceptar, R.drawable.aceptar2, R.drawable.aceptar1);
        // Each saved piece is spoken with a space on both sides, as in " Eran las 9 y 5 con 3
        // segundos ".
        assertHora(" Eran las %d y %d con %d segundos ", volverAlFrente());

        // Fields 2 and 4 are left empty to check that they keep the pieces saved before.
        escribir("Ya son las", "", "y", "");
        // An empty field's hint shows the saved piece with its spaces, here " y ".
        assertEquals(" y ", activity.editText2.getHint().toString());
        pulsar(activity.botonAceptar, R.drawable.aceptar2, R.drawable.aceptar1);
        // The empty fields kept "y" and "segundos", while the others were replaced.
        assertHora(" Ya son las %d y %d y %d segundos ", volverAlFrente());
    }

    @Test
    public void cancelarVuelveAlMensajePorDefecto() {
        escribirEnElEditor();
        // Saving first gives cancel a custom message to discard.
        activity.botonAceptar.performClick();
        pulsar(activity.botonCancelar, R.drawable.cancelar2, R.drawable.cancelar1);
        assertHora(POR_DEFECTO, volverAlFrente());
        assertEquals("", activity.editText.getText().toString());
        // Cancel also empties the fields and restores the default hints.
        assertEquals(" segundos ", activity.editText4.getHint().toString());
    }

    @Test
    public void atrasEnElEditorVuelveSinGuardarYEnLaPrincipalCierra() {
        escribirEnElEditor();
        // Back in the editor returns to the main layout, keeps the activity running and does not
        // save what was typed.
        atras();
        assertEquals(View.VISIBLE, activity.Layout1.getVisibility());
        assertEquals(View.INVISIBLE, activity.Layout2.getVisibility());
        assertFalse(activity.isFinishing());
        assertHora(POR_DEFECTO, volverAlFrente());

        // A second back on the main layout finishes the activity and shuts down its speech engine.
        atras();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity.tts).isShutdown());
    }
}
