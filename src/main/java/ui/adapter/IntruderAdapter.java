/*
 * Lists captured intruder records in a RecyclerView. Each row shows a thumbnail loaded with Glide,
 * a message naming the app, and the time, and a tap opens a detail activity. When showHeader is
 * true, a header sits at position 0 and a rate-the-app row follows the last record, so a record's
 * index is its position minus one. View type numbers tie getItemViewType to onCreateViewHolder: 0
 * is the header, 1 is a record and 2 is the rate row. disableHeader drops the two extra rows and
 * redraws everything.
 */
package ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import renlevio.galleryvault.calculatorvault.RenleVioExpandIntruderActivity;
import renlevio.galleryvault.calculatorvault.R;

import java.util.ArrayList;

public class IntruderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Kept by reference. Records are read from it at bind time and at tap time.
     */
    private ArrayList<IntruderInfo> intruders;
    Context context;
    boolean showHeader;

    public IntruderAdapter(Context context, ArrayList<IntruderInfo> intruders, boolean showHeader) {
        this.intruders = intruders;
        this.context = context;
        this.showHeader = showHeader;

    }

    private boolean isFooterPosition(int position) {
        // With 3 records, the header is at 0, the records at 1 to 3 and the rate row at 4, so 4
        // equals 3 + 1.
        return position == (this.intruders.size() + 1);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        if (showHeader) {
            // Two extra rows: the header and the rate row.
            return this.intruders.size() + 2;

        } else {
            return this.intruders.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!showHeader) {
            // Without the header every position is a record, so there is no footer check.
            return 1;
        } else if (isHeaderPosition(position)) {
            return 0;
        } else if (isFooterPosition(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The header has nothing to bind.
        if (viewHolder instanceof HeaderViewHolder) {

        } else if (viewHolder instanceof RateViewHolder) {
            RateViewHolder rateView = ((RateViewHolder) viewHolder);
            // Both the button and its enclosing layout open the same store page.
            rateView.rateButton.setOnClickListener(new StoreClickListener());
            rateView.rateLayout.setOnClickListener(new RateClickListener());

        } else if (viewHolder instanceof IntruderViewHolder) //intruder holder
        {
            IntruderViewHolder obj = (IntruderViewHolder) viewHolder;
            TextView tt = obj.titleView;
            TextView tm = obj.timeView;
            ImageView thumbImg = obj.thumbView;
            // With the header shown, position 1 maps to record 0.
            IntruderInfo i_info = intruders.get(showHeader ? i - 1 : i);
            tt.setText("This guy is trying to break in your " + i_info.appName + " security. we catch him.");
            tm.setText(i_info.time);
            // Glide loads the image at the stored path, center-cropped into the thumbnail.
            DrawableTypeRequest<String> rm = Glide.with(context).load(i_info.path);
            rm.centerCrop();
            rm.into(thumbImg);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intruder_header, parent, false));
        } else if (type == 2) {
            return new RateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intruder_rate_item, parent, false));
        } else {
            return new IntruderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intr_rawitem, parent, false));
        }
    }


    public class IntruderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView timeView;
        ImageView thumbView;

        public IntruderViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tvTitle);
            timeView = (TextView) v.findViewById(R.id.tvTime);
            // The listener is attached once per holder and reads the position when tapped, so it
            // stays correct after rows move.
            v.setOnClickListener(new ItemClickListener());
            thumbView = (ImageView) v.findViewById(R.id.imageView);
        }

        class ItemClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                boolean showHdr = showHeader;
                // getAdapterPosition returns NO_POSITION during layout changes (a row still fading
                // out after its delete); such a tap opens nothing.
                int currentPosition = getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION)
                    return;
                // Undoes the header shift so the index points into intruders.
                if (showHdr)
                    currentPosition--;
                IntruderInfo i_info = intruders.get(currentPosition);
                Intent in = new Intent(context, RenleVioExpandIntruderActivity.class);
                in.putExtra("path", i_info.path);
                in.putExtra("time", i_info.time);
                in.putExtra("appName", i_info.appName);
                // The extra "pos" is the index in intruders, not the adapter position.
                in.putExtra("pos", currentPosition);
                // Needed because context may not be an Activity, and starting an activity from
                // such a context requires a new task.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);
            }
        }
    }

    class StoreClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens this app's store page in whatever handles the URL.
            Intent in = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + context.getPackageName()));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }

    class RateClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent in = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + context.getPackageName()));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);

        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {


        public HeaderViewHolder(View view) {
            super(view);
            TextView tv = (TextView) view.findViewById(R.id.textView1);
        }

    }


    class RateViewHolder extends RecyclerView.ViewHolder {
        Button rateButton;
        View rateLayout;

        public RateViewHolder(View view) {
            super(view);
            TextView tv = (TextView) view.findViewById(R.id.textView1);
            rateButton = (Button) view.findViewById(R.id.button1);
            rateLayout = view.findViewById(R.id.llRate);
        }

    }

    /**
     * After this, getItemCount drops by two and every position maps straight to a record. A full
     * refresh is used because all positions shift.
     */
    public void disableHeader() {
        this.showHeader = false;
        this.notifyDataSetChanged();
    }
}
