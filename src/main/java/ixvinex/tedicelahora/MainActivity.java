/*
 * Speaks the current time aloud through TextToSpeech, building the sentence from four text
 * fragments placed around the hour, minute and second. onCreate binds the views, sets window flags
 * so the activity turns the screen on and shows over the lock screen, creates the speech engine
 * and a beep generator, and ties the seek bar to the music stream volume. Layout1 is the clock
 * screen and Layout2 the message editor: button3 opens the editor, and the back key returns from
 * it or closes the app. The fields string1 to string4 are shared by the editor's listeners and
 * DimeLaHora. tts and tg are released in onDestroy.
 */
package ixvinex.tedicelahora;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    // Pantalla normal y a modificar mensaje
    RelativeLayout Layout1, Layout2;

    // Controles de la pantalla normal
    Button button3;
    /**
     * Edit fields of the message screen, one per fragment from string1 to string4; each hint shows
     * the fragment that is in use while the field is empty.
     */
    EditText editText;
    EditText editText2;
    EditText editText3;
    EditText editText4;
    Button button;
    ImageView imageView;
    /**
     * Show the hour, minute and second as unpadded numbers, set in onCreate and again each time
     * the editor opens.
     */
    TextView textView1;
    TextView textView2;
    TextView textView3;
    SeekBar seekBar;
    ToggleButton toggle;
    DigitalClock digitalClock;
    AudioManager audio ;

    // Controles de la pantalla mensajes
    Button botonAceptar;
    Button botonCancelar;

    // Textos por defecto
    String string1 = "Son las ";
    String string2 = " horas ";
    String string3 = " minutos ";
    String string4 = " segundos ";

    // Strings para dar la hora dinamicamente
    String hours;
    String minutes;
    String seconds;

    /**
     * tts becomes usable only after its asynchronous onInit; tg plays the beep on every toggle
     * click.
     */
    TextToSpeech tts;
    ToneGenerator tg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Pantalla completa
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Generar el tono al pulsar el botón de encendido
        tg = new ToneGenerator (AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

        // Relación de controles
        Layout1 = findViewById(R.id.Layout1);
        Layout2 = findViewById(R.id.Layout2);

        // Controles en la pantalla normal
        button = findViewById(R.id.button);
        button3 = findViewById(R.id.button3);
        botonAceptar = findViewById(R.id.botonAceptar);
        botonCancelar = findViewById(R.id.botonCancelar);
        seekBar = findViewById(R.id.seekBar);
        imageView = findViewById(R.id.imageView);
        toggle = findViewById(R.id.toggle);

        // Reloj digital
        digitalClock = findViewById(R.id.digitalClock);
        Typeface custom_font2 = Typeface.createFromAsset(this.getAssets(),  "fonts/digital-7.otf");   // Tipografia Led
        digitalClock.setTypeface(custom_font2);

        // Controles en la pantalla de mensajes
        editText = findViewById(R.id.editText);
        editText2 = findViewById(R.id.editText2);
        editText3 = findViewById(R.id.editText3);
        editText4 = findViewById(R.id.editText4);

        // Ocultamos el hint "Son las" "horas" "minutos" "segundos" mientras haya texto escrito
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        editText.setHint("");
                    }else{
                        editText.setHint(string1); }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });

        // Same pattern as editText, paired with string2; the next two watchers pair editText3 with
        // string3 and editText4 with string4.
        editText2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!TextUtils.isEmpty(editText2.getText().toString())) {
                        editText2.setHint("");
                    }else{
                        editText2.setHint(string2); }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        editText3.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!TextUtils.isEmpty(editText3.getText().toString())) {
                        editText3.setHint("");
                    }else{
                        editText3.setHint(string3); }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        editText4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!TextUtils.isEmpty(editText4.getText().toString())) {
                        editText4.setHint("");
                    }else{
                        editText4.setHint(string4); }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        // Tipografia digital
            Typeface custom_font = Typeface.createFromAsset(this.getAssets(),  "fonts/digital-7.otf");   // font 7_segmentos

            // Textview en digital
            textView1 = findViewById(R.id.textView1);
            textView1.setTypeface(custom_font);
            textView2 = findViewById(R.id.textView2);
            textView2.setTypeface(custom_font);
            textView3 = findViewById(R.id.textView3);
            textView3.setTypeface(custom_font);

            // Obtenemos la hora actual del sistema
            Date dt = new Date();
            textView1.setText(Integer.toString(dt.getHours()));
            textView2.setText(Integer.toString(dt.getMinutes()));
            textView3.setText(Integer.toString(dt.getSeconds()));

    // Mantenemos la pantalla encendida y visible sobre el bloqueo
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                 WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // TextToSpeech
        tts = new TextToSpeech (this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit ( int status){
                // The language is the device's default locale; missing data or an unsupported
                // language shows a Snackbar and logs, and any other result is only logged.
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.getDefault());
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Snackbar.make(findViewById(android.R.id.content), "Lenguaje no soportado", Snackbar.LENGTH_LONG ).show();
                    Log.e("error", "Lenguaje no soportado");
                } else {
                    Log.e("MUY BIEN", "TTS Preparado");
                }
            }
            }
        });

     // Control del volumen del dispositivo
        audio =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Read once, so the starting icon reflects the volume at creation. Integer division: with
        // a maximum of 15, tramo1 is 5 and tramo2 is 10, giving icon altavoz0 for 0, altavoz1 for
        // 1–4, altavoz2 for 5–9, altavoz3 for 10–14 and altavoz4 for 15.
        final int currentVolumen = audio.getStreamVolume(AudioManager.STREAM_MUSIC);    // Volumen actual
        final int maxVolumen = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);     // Volumen Max
        final int tramo1 = (maxVolumen)/3;          // Los dividimos en 3 tramos
        final int tramo2 = ((maxVolumen)/3)*2;

        seekBar.setMax(maxVolumen);
        seekBar.setProgress(currentVolumen);    // Indicamos el nivel inicial del SeekBar

        // The maximum and zero are tested before the ranges so those two end values get their own
        // icons; with a maximum below 3 both thresholds are 0 and every middle value falls to
        // altavoz3.
        if (currentVolumen == maxVolumen) { imageView.setImageResource(R.drawable.altavoz4); }
        else if (currentVolumen == 0) { imageView.setImageResource(R.drawable.altavoz0); }
        else if (currentVolumen < tramo1){ imageView.setImageResource(R.drawable.altavoz1); }       // volumen0
        else if  (currentVolumen < tramo2){ imageView.setImageResource(R.drawable.altavoz2); }      // volumen1
        else if  (currentVolumen < maxVolumen){ imageView.setImageResource(R.drawable.altavoz3); }  // volumen2

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every progress change, from the user or from code, is written straight to the
                // music stream; flags 0 means no system volume panel is shown.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                // Same thresholds and order as the starting icon above, so both places must change
                // together.
                if (progress == maxVolumen) { imageView.setImageResource(R.drawable.altavoz4); }
                else if (progress == 0) { imageView.setImageResource(R.drawable.altavoz0); }
                else if (progress < tramo1) { imageView.setImageResource(R.drawable.altavoz1); }        // volumen0
                else if (progress < tramo2){ imageView.setImageResource(R.drawable.altavoz2); }        // volumen1
                else if (progress < maxVolumen){ imageView.setImageResource(R.drawable.altavoz3); }    // volumen2
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

// ToggleButton y listener
        toggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Emitir sonido al pulsar el botón de encendido
                tg.startTone(ToneGenerator.TONE_PROP_BEEP);

                // The checked state also decides in onResume whether the time is spoken.
                if (toggle.isChecked()) {
                    // verde
                    digitalClock.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.fondorelojdigitalverde)); }

                if (!toggle.isChecked()) {
                    // rojo
                    digitalClock.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.fondorelojdigitalrojo));
                    // Turning off also cuts any sentence currently being spoken.
                    if (tts.isSpeaking()) { tts.stop(); } } }
        });

        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressed and released images are swapped by hand; returning false leaves the
                // event to the button's normal handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.info2));break;
                    case MotionEvent.ACTION_UP:
                        button.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.info));
                        // The instructions dialog opens when the finger lifts, whether or not it
                        // is still over the button.
                        new SimpleDialog().show(getSupportFragmentManager(), "SimpleDialog");break; }return false; }});

        // boton aceptar
        botonAceptar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        botonAceptar.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.aceptar2));break;
                    // Returning false keeps the click listener below reachable, which is where the
                    // message is actually stored.
                    case MotionEvent.ACTION_UP:
                        botonAceptar.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.aceptar1));break; }return false;  }});

        // Boton cancelar
        botonCancelar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        botonCancelar.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.cancelar2));break;
                    case MotionEvent.ACTION_UP:
                        botonCancelar.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.cancelar1));break; }return false;  }});

        // boton config
        button3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button3.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.config2));break;
                    // The click listener below also fires because this touch listener returns
                    // false.
                    case MotionEvent.ACTION_UP:
                        button3.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.config));break; }return false; }});

        // Activar pantalla de configuración
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only visibility changes; both layouts stay in the view tree, which is what
                // onKeyDown checks to know which screen is showing.
                Layout1.setVisibility(View.INVISIBLE);
                Layout2.setVisibility(View.VISIBLE);
                Date dt = new Date();
                textView1.setText(Integer.toString(dt.getHours()));
                textView2.setText(Integer.toString(dt.getMinutes()));
                textView3.setText(Integer.toString(dt.getSeconds()));
            }
        });

        // Listener botón aceptar
            botonAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only non-empty fields overwrite their fragment, wrapped in single spaces:
                    // "Es la" becomes " Es la ". The editor stays open and the typed text stays in
                    // place.
                    if (editText.length() != 0) {
                        string1 = " " + editText.getText().toString() + " "; }

                    if (editText2.length() != 0) {
                        string2 = " " + editText2.getText().toString() + " "; }

                    if (editText3.length() != 0) {
                        string3 = " " + editText3.getText().toString() + " "; }

                    if (editText4.length() != 0) {
                        string4 = " " + editText4.getText().toString() + " "; }
                }
            });

            // Listener botón cancelar
            botonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Volvemos a poner los textos por defecto y borramos lo que estaba escrito
                    string1 = "Son las ";
                    editText.setHint(string1);
                    editText.setText("");

                    string2 = " horas ";
                    editText2.setHint(string2);
                    editText2.setText("");

                    string3 = " minutos ";
                    editText3.setHint(string3);
                    editText3.setText("");

                    string4 = " segundos ";
                    editText4.setHint(string4);
                    editText4.setText("");
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes to the front, such as when the screen is turned back
        // on while the toggle is checked.
        if (toggle.isChecked()) {
            DimeLaHora(); } }

    @Override
    protected void onDestroy() {
        // Al girar la pantalla o cerrarla el sistema también se apagan el Text to Speech y el tono
        tts.shutdown();
        tg.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;
        // The back key is always consumed. On the clock screen it closes the app; in the editor it
        // only returns to the clock screen, keeping whatever fragments are already stored.
        if  (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Layout1.getVisibility() == View.VISIBLE) {
                tts.shutdown(); //Apagamos el Text to Speech
                this.finish(); }
            // Checked on its own rather than as an else; when the first branch runs, Layout2 is
            // normally not visible, so this block is skipped.
            if (Layout2.getVisibility() == View.VISIBLE){ // Layout de escribir mensajes
                Layout1.setVisibility(View.VISIBLE);
                Layout2.setVisibility(View.INVISIBLE); }
            handled = true; }

        else {
            // Every other key keeps the default behavior.
            handled = super.onKeyDown(keyCode, event); }
        return handled;
    }

    private void DimeLaHora() {
        Date dt = new Date();
        hours = Integer.toString(dt.getHours());
        minutes = Integer.toString(dt.getMinutes());
        seconds = Integer.toString(dt.getSeconds());

            // QUEUE_FLUSH drops any pending sentence so only the newest time is spoken; the
            // fragments supply the spacing between the numbers.
            tts.speak(string1 + hours + string2 + minutes + string3 + seconds + string4, TextToSpeech.QUEUE_FLUSH, null); }

}
