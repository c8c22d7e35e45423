/*
 * Turns a list of chat entries into RecyclerView rows. Each entry carries a chat message as JSON
 * and a separate delivery status. getItemViewType parses the JSON and picks a numeric view type
 * from the sender, the position and the body text. onCreateViewHolder inflates the layout and
 * holder for that type, and onBindViewHolder parses the JSON again and passes the message and
 * status to that holder's bind. The type codes tie these three methods together, so a new kind of
 * row needs a matching entry in each. Image rows load the message body as an image address with
 * Glide, tied to the hosting activity.
 */
package chat;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalravo.utils.ChatMessage;
import com.jalravo.utils.ProductItem2;

import java.util.List;

import app.resources2.Drawables;
import app.resources2.Ids;
import app.resources2.Layouts;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries are cast to ProductItem2 wherever they are read. The adapter keeps the caller's list
     * rather than a copy, so the caller's later changes show up in the next count or bind.
     */
    private List items;
    /**
     * Used as the owner of every Glide image request made by the holders.
     */
    private Activity activity;

    public ChatAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's JSON is parsed on every call, so the type always reflects the current list
        // contents. Types are 111 for a split header row, 11 for an own image, 1 for own text, 77
        // for a closing row and 2 for a message from the other party.
        ChatMessage message = new Gson().fromJson(((ProductItem2) this.items.get(position)).getIsi(), ChatMessage.class);
        // Used only by the last-row check for type 77. The last position is size minus one, so
        // with 5 entries only position 4 passes position + 1 == chatLen.
        int chatLen = this.items.size();
        if (message.isMine() == true) {

            // Only the first row of the list can be a split header row, and only when its body
            // holds a hyphen. Lower-casing does not change a hyphen, so the result is the same as
            // testing the raw body.
            if (position == 0 && message.getBody().toLowerCase().contains("-")==true) {
                return 111;
            } else {

                // An own message counts as an image when the body contains the images path and has
                // no space anywhere, as a bare link does. Any body with a space stays a text row.
                if (message.getBody().toLowerCase().contains("id/images/")==true && !message.getBody().toLowerCase().contains(" ")) {
                    return 11;
                } else {
                    return 1;
                }
            }

        } else {
            // A closing row needs all three conditions: the close field matches a marker character
            // ignoring case, the body is empty, and the entry is the last one. Otherwise a message
            // from the other party falls through to type 2.
            if (message.getTutup().equalsIgnoreCase("Æ") && message.getBody().equalsIgnoreCase("") && position + 1 == chatLen) {
                return 77;
            }

            return 2;
        }

    }

    /**
     * Plain own-message row showing the body, a date-time line and a delivery status icon.
     */
    private class TextHolder extends RecyclerView.ViewHolder {
        TextView messageText, timeText;
        ImageView statusIcon;

        TextHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(Ids.mineMessage);
            timeText = (TextView) itemView.findViewById(Ids.mineTime);
            statusIcon = (ImageView) itemView.findViewById(Ids.mineStatus);
            // Set once here, so links in the body are clickable for every message this holder
            // later shows.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        void bind(ChatMessage msg, String s) {
            String title = msg.getBody();
            // Each space in the date becomes a slash, then the time follows after one space. For
            // example, date "a b c" and time "t" give "a/b/c t".
            String detail = msg.getDate().replace(" ","/") +" "+ msg.getTime();
            String status = s;

            // set the data to items here
            messageText.setText(title);
            timeText.setText(detail);

            // Status "3" shows the read icon and "1" the sent icon. Any other value, or null,
            // shows the default icon, so every bind resets the icon of a recycled row.
            if (status != null) {
                if (status.equalsIgnoreCase("3")) {
                    statusIcon.setImageResource(Drawables.statusRead);
                } else if (status.equalsIgnoreCase("1")) {
                    statusIcon.setImageResource(Drawables.statusSent);
                } else {
                    statusIcon.setImageResource(Drawables.statusDefault);
                }
            } else {

                statusIcon.setImageResource(Drawables.statusDefault);

            }

        }
    }

    /**
     * Own-message row for a first entry whose body holds a hyphen, shown as a header line above
     * the message text.
     */
    private class SplitTitleHolder extends RecyclerView.ViewHolder {
        TextView headerText, timeText,messageText;
        ImageView statusIcon;

        SplitTitleHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(Ids.mineHeader);
            messageText = (TextView) itemView.findViewById(Ids.mineMessage);
            timeText = (TextView) itemView.findViewById(Ids.mineTime);
            statusIcon = (ImageView) itemView.findViewById(Ids.mineStatus);
        }

        void bind(ChatMessage msg, String s) {
            // The limit of -1 keeps empty parts, and getItemViewType only sends bodies containing
            // a hyphen here, so index 1 exists. For example, "Promo-Hi there" gives header "Promo"
            // and body "Hi there". Any text after a second hyphen is not shown.
            String header = msg.getBody().split("-", -1)[0];
            String body = msg.getBody().split("-", -1)[1];
            String detail =  msg.getDate().replace(" ","/") +" "+ msg.getTime();
            String status = s;

            // set the data to items here
            headerText.setText(header);
            this.messageText.setText(body);
            timeText.setText(detail);
            // Set on each bind rather than once in the constructor as TextHolder does. Either way,
            // links in the body become clickable.
            this.messageText.setMovementMethod(LinkMovementMethod.getInstance());


            if (status != null) {
                if (status.equalsIgnoreCase("3")) {
                    statusIcon.setImageResource(Drawables.statusRead);
                } else if (status.equalsIgnoreCase("1")) {
                    statusIcon.setImageResource(Drawables.statusSent);
                } else {
                    statusIcon.setImageResource(Drawables.statusDefault);
                }
            } else {

                statusIcon.setImageResource(Drawables.statusDefault);

            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The JSON is parsed again here rather than reusing getItemViewType's result. The status
        // string comes from the entry itself, not from the JSON.
        ChatMessage message = new Gson().fromJson(((ProductItem2) this.items.get(position)).getIsi(), ChatMessage.class);
        String detail = ((ProductItem2) this.items.get(position)).getStatus();
        // Each cast relies on onCreateViewHolder having built the holder class that matches the
        // code. Types 2 and 77 share ConditionalImageHolder but use different layouts.
        switch (holder.getItemViewType()) {
            case 1:
                ((TextHolder) holder).bind(message, detail);

                break;
            case 2:
                ((ConditionalImageHolder) holder).bind(message, detail);

                break;
            case 11:
                ((ImageHolder) holder).bind(message, detail);

                break;
            case 111:
                ((SplitTitleHolder) holder).bind(message, detail);

                break;
            case 22:
                ((ImageOnlyHolder) holder).bind(message, detail);

                break;
            case 77:
                ((ConditionalImageHolder) holder).bind(message, detail);

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each view type to a layout and a holder. The layout for a holder must contain the
        // ids its constructor looks up; otherwise findViewById returns null and the later calls on
        // those views throw.
        View itemView = null;
        if (viewType == 111) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(Layouts.itemChatMineSplit, parent, false);


            return new SplitTitleHolder(itemView);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(Layouts.itemChatMine, parent, false);


            return new TextHolder(itemView);
        } else if (viewType == 11) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(Layouts.itemChatMineImage, parent, false);


            return new ImageHolder(itemView);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(Layouts.itemChatOther, parent, false);


            return new ConditionalImageHolder(itemView);
        } else if (viewType == 22) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(Layouts.itemChatOtherImage, parent, false);


            return new ImageOnlyHolder(itemView);
        } else if (viewType == 77) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(Layouts.itemChatClosed, parent, false);


            return new ConditionalImageHolder(itemView);
        } else {
            return null;
        }
    }

    /**
     * Row for the other party's messages and for the closing row. It shows the text and, when the
     * body looks like an image link, the image as well.
     */
    private class ConditionalImageHolder extends RecyclerView.ViewHolder {
        ImageView imageV;
        TextView messageText, timeText;

        ConditionalImageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(Ids.otherMessage);
            timeText = (TextView) itemView.findViewById(Ids.otherTime);
            imageV = (ImageView) itemView.findViewById(Ids.otherImage);
        }

        void bind(ChatMessage msg, String s) {
            String title = msg.getBody();
            String detail = msg.getDate().replace(" ","/") +" "+ msg.getTime();

            // set the data to items here
            messageText.setText(title);
            timeText.setText(detail);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());

            // Uses the same image test that getItemViewType applies to own messages: the images
            // path is present and there is no space.
            if (msg.getBody().toLowerCase().contains("id/images/")==true&&!msg.getBody().toLowerCase().contains(" ")) {
                imageV.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(activity).load(msg.getBody()).into(imageV);
                // Fixes the image height at 400 pixels through the layout params once the load has
                // been started.
                imageV.getLayoutParams().height = 400;
            }else{
                // Hidden explicitly because a recycled holder may still show the image from an
                // earlier message.
                imageV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Image row for the other party, with a time line but no text and no status icon.
     */
    private class ImageOnlyHolder extends RecyclerView.ViewHolder {
        ImageView imageV;
        TextView timeText;


        ImageOnlyHolder(View itemView) {
            super(itemView);

            imageV = (ImageView) itemView.findViewById(Ids.otherImage);
            timeText = (TextView) itemView.findViewById(Ids.otherTime);
            // Made visible once here, since bind never changes the image's visibility.
            imageV.setVisibility(View.VISIBLE);
        }

        void bind(ChatMessage msg, String s) {
            String detail = msg.getDate().replace(" ","/") +" "+ msg.getTime();

            // set the data to items here
            com.bumptech.glide.Glide.with(activity).load(msg.getBody()).into(imageV);
            imageV.getLayoutParams().height = 400;
            timeText.setText(detail);
        }
    }

    /**
     * Own image row. It loads the body as the image address and shows the same status icons as the
     * text rows.
     */
    private class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageV, statusIcon;
        TextView timeText;


        ImageHolder(View itemView) {
            super(itemView);
            imageV = (ImageView) itemView.findViewById(Ids.mineImage);
            timeText = (TextView) itemView.findViewById(Ids.mineTime);
            statusIcon = (ImageView) itemView.findViewById(Ids.mineStatus);
        }

        void bind(ChatMessage msg, String s) {
            String detail = msg.getDate().replace(" ","/") +" "+ msg.getTime();
            String status = s;

            // set the data to items here

            com.bumptech.glide.Glide.with(activity).load(msg.getBody()).into(imageV);
            imageV.getLayoutParams().height = 400;
            timeText.setText(detail);

            // Same status mapping as the text rows: "3" shows read, "1" shows sent, and anything
            // else or null shows the default icon.
            if (status != null) {
                if (status.equalsIgnoreCase("3")) {
                    statusIcon.setImageResource(Drawables.statusRead);
                } else if (status.equalsIgnoreCase("1")) {
                    statusIcon.setImageResource(Drawables.statusSent);
                } else {
                    statusIcon.setImageResource(Drawables.statusDefault);
                }
            } else {

                statusIcon.setImageResource(Drawables.statusDefault);

            }


        }
    }

}
