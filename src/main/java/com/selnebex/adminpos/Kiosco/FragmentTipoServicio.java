/*
 * Shows the two service buttons. A press plays the click sound and passes 1 for dine-in or 2 for
 * takeaway to the listener, which must be set before either button is pressed.
 */
package com.selnebex.adminpos.Kiosco;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnebex.adminpos.R;
import com.selnebex.adminpos.Utils.SoundPlayer;

/**
 * Primera pantalla del kiosco: el cliente elige comer aquí (1) o para llevar (2).
 */
public class FragmentTipoServicio extends Fragment {

    /**
     * Public, so the host can reach the background image of this screen.
     */
    public ImageView fondo;
    private onseleccionServicioListener listener;

    public interface onseleccionServicioListener {
        void onseleccionServicio(int tipoServicio);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tipo_servicio, container, false);
        fondo = view.findViewById(R.id.fondo);
        view.findViewById(R.id.comerAqui).setOnClickListener(v -> seleccionar(1));
        view.findViewById(R.id.paraLlevar).setOnClickListener(v -> seleccionar(2));
        return view;
    }

    private void seleccionar(int tipoServicio) {
        SoundPlayer.getInstance(getActivity()).playClickSound();
        // The choice is only passed on, and this fragment keeps no state about it.
        listener.onseleccionServicio(tipoServicio);
    }

    public void setOnseleccionServicioListener(onseleccionServicioListener listener) {
        this.listener = listener;
    }
}
