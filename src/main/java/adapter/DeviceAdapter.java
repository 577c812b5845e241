/*
 * Binds each DeviceKey of the caller's list to one row of the item_device layout:
 * onCreateViewHolder inflates a row and caches its three text views in a ViewHolder, and
 * onBindViewHolder fills them from the key at that position.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordadex.fantasy.R;

import java.util.List;

import event.DeviceKey;

/**
 * Rows of the device list: name, MAC and state of each DeviceKey in the list it is given.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    /**
     * Texts for the states 0 (connected), 1 (disconnected) and 2 (connecting).
     */
    private static final int[] STATE_TEXTS = {
            R.string.state_connected, R.string.state_disconnected, R.string.state_connecting};

    /**
     * The list passed in is kept as is; the rows change only after the caller changes it and
     * notifies this adapter.
     */
    private final List<DeviceKey> devices;

    public DeviceAdapter(List<DeviceKey> devices) {
        this.devices = devices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceKey device = devices.get(position);
        holder.name.setText(device.getName());
        holder.mac.setText(device.getMac());
        // The state must be 0, 1 or 2; the array has no other entries, so any other value throws
        // ArrayIndexOutOfBoundsException.
        holder.state.setText(STATE_TEXTS[device.getState()]);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Looks up the three views once per row, so binding only sets their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mac;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            mac = itemView.findViewById(R.id.tv_mac);
            state = itemView.findViewById(R.id.tv_state);
        }
    }
}
