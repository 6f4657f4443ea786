/*
 * Shows a dialog with fixed usage instructions for the spoken clock, opened by MainActivity's info
 * button. onCreateDialog hands over to createSimpleDialog, which builds an AlertDialog with a
 * title, a long message and one button.
 */
package ixvinex.tedicelahora;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class SimpleDialog extends DialogFragment {

    /**
     * The framework rebuilds fragments with a public no-argument constructor, for example after
     * the screen is rotated.
     */
    public SimpleDialog(){
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createSimpleDialog();
    }

    public AlertDialog createSimpleDialog() {

        // getActivity() is only available while the fragment is attached, which holds when
        // onCreateDialog runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Instrucciones de uso")
                .setMessage("Abre la aplicación, activa el botón y apaga la pantalla . \n\n" +
                        "Ya puedes dormir tranquilo. \n\n" +
                    "Si te despiertas y quieres saber qué hora es, simplemente pulsa el botón" +
                    " de encendido del telefono. \n\n" +
                    "Se encenderá la pantalla y el móvil te dirá la hora que es, sin que tengas que" +
                    " abrir los ojos. \n\n" +
                    "Vuelve a tocar el botón de encendido si quieres apagar de nuevo la pantalla o" +
                    " deja que se apague sola. \n\n" +
                    "Recuerda que esta aplicación desactiva la pantalla de desbloqueo de tu teléfono." +
                    " Si apagas y enciendes la pantalla estando dentro de la aplicación, no aparecerá" +
                    " el desbloqueo. \n\n" +
                    "Cuando salgas de la aplicación, te aparecerá de nuevo la pantalla de desbloqueo," +
                    " para volver a usar tu móvil de forma normal. \n\n" +
                    "Por último, recuerda que también puedes personalizar el mensaje que pronuncia el" +
                    " teléfono, introduce tu propio mensaje y pulsa el botón de Aceptar para guardarlo, o" +
                    " pulsa el botón de Cancelar para volver al mensaje por defecto ")

                .setPositiveButton("ENTENDIDO", null);

        return builder.create();
    }
}
