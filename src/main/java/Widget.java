/**
 * A tree of screen elements whose children form a singly linked list from firstChild through
 * nextSibling. handleEvent lets a widget act on an event when it is the target, or when no target
 * is given, by passing the event to a MenuScreen handler chosen by type. If the widget is visible
 * and nobody captured the event, it then forwards the event to its children in order until one
 * captures it. layout and resize work out position and size one axis at a time from flag bits,
 * returning results through a shared two-slot array. The constructor sends the new widget an
 * initialization event.
 */
final public class Widget {
    public int type;
    /**
     * The widget's state or kind; 2000000000 until one is set.
     */
    public int state = 2000000000;
    public int posX, posY;
    public int sizeX, sizeY;
    public int layoutFlags;
    public boolean visible;
    /**
     * Set by reset; the next -2000000009 event aimed at this widget is swallowed once and the flag
     * is cleared.
     */
    private boolean suppressNext;
    private Widget firstChild;
    private Widget nextSibling;
    public Object[] data;
    /**
     * Out-parameter for layoutAxis and layoutSize: slot 0 holds the position and slot 1 the size.
     * Callers must read it before the next call.
     */
    private int[] scratch = new int[2];

    public Widget(int type) {
        this.type = type;
        visible = true;
        firstChild = nextSibling = null;

        // initialization event
        handleEvent(null, null, -2000000004, 0, this);
    }

    // resets layout to the full screen and suppresses the next show event
    public final void reset() {
        posX = 0;
        posY =  0;
        sizeX = MenuScreen.screenWidth;
        sizeY = MenuScreen.screenHeight;
        layoutFlags = 0;
        suppressNext = true;
        visible = true;
    }

    private static final int PAD = 0;
    public final void layout(int x, int y, int width, int height, int flags) {

        // Stored first, because the axis calls below read the flags.
        layoutFlags = flags;
        // On the X axis, 0x10 centers, 0x2 anchors at the right or bottom, and 0x100 or 0x40
        // stretches. Y uses 0x20, 0x8, 0x200 and 0x80, and its limit is reduced by twice the
        // margin.
        layoutAxis(x, width, MenuScreen.screenWidth - PAD,
                (this.layoutFlags & 0x10) != 0, (this.layoutFlags & 0x2) != 0,
                (this.layoutFlags & 0x100) != 0, (this.layoutFlags & 0x40) != 0);
        posX = scratch[0];
        sizeX = scratch[1];

        layoutAxis(y, height, MenuScreen.screenHeight  - (MenuScreen.margin << 1),
                (layoutFlags & 0x20) != 0, (layoutFlags & 0x8) != 0,
                (layoutFlags & 0x200) != 0, (layoutFlags & 0x80) != 0);
        posY = scratch[0];
        sizeY = scratch[1];

        // dst is this widget, so only its own handler acts on the event; children still receive it
        // but skip their handlers, since they are not the target.
        handleEvent(this, this, -2000000013, 0, null);
    }

    public final void resize(int width, int height)
    {
        // Only the 0x40 and 0x80 bits enable stretching here, not 0x100 or 0x200.
        layoutSize(posX, sizeX, width, (layoutFlags & 0x10) != 0, (layoutFlags & 0x2) != 0, (layoutFlags & 0x40) != 0);
        posX = scratch[0];
        sizeX = scratch[1];

        layoutSize(posY, sizeY, height, (layoutFlags & 0x20) != 0, (layoutFlags & 0x8) != 0, (layoutFlags & 0x80) != 0);
        posY = scratch[0];
        sizeY = scratch[1];

        // With the flags cleared, a second resize leaves both size and position unchanged.
        layoutFlags = 0; // clears the layout flags
    }

    private void layoutAxis(int pos, int size, int maxSize, boolean center, boolean bottomRight, boolean stretch, boolean stretchFlip) {
        // stretch to parent
        if (stretch || stretchFlip) {
           // The stretched size depends on the anchor. If centered, it is the full limit. If
           // anchored at the right or bottom, it is pos, so the widget spans from 0 to pos.
           // Otherwise it is the space from pos to the limit.
           if (center)
               size = maxSize;
           else if (bottomRight)
               size = pos;
           else
               size = maxSize - pos;
        }
        // pos is an anchor point. With pos 100 and size 40, centering gives 80 and right or bottom
        // anchoring gives 60.
        if (center)
            pos -= size / 2;
        else if (bottomRight)
            pos -= size;
        scratch[0] = pos;
        scratch[1] = size;
    }

    // update position from size change
    private void layoutSize(int pos, int oldSize, int newSize, boolean center, boolean bottomRight, boolean stretch) {
        if (stretch) {
            // The widget stays anchored as its size changes. With pos 80, old size 40 and new size
            // 60, centering gives pos 70; right or bottom anchoring gives 60.
            if (center) pos += (oldSize - newSize) / 2;
            else if (bottomRight) pos += (oldSize - newSize);
            oldSize = newSize;
        }
        scratch[0] = pos;
        scratch[1] = oldSize;
    }

    // external visibility control (basically parent's control over child)
    public final void setShown(Widget src, boolean show) {
        // EV_SHOWING
        handleEvent(src, this, show ? -2000000012 : -2000000011, 0, null);
    }

    // EV_SHOWING/EV_HIDING are special. visible=0 receiving them still applies and passes them to children.
    public final boolean handleEvent(Widget src, Widget dst, int event, int mode, Object data) {
        boolean capture = false;
        if (dst == null || dst == this) {
            switch (event) {
                case -2000000012: // EV_SHOWING
                    visible = true;
                    break;
                case -2000000011: // EV_HIDING
                    visible = false;
                    break;
                case -2000000004: // EV_CAPTUREINIT
                    capture = true;
                    break;
            }

            // A hidden widget skips its handler only for -2000000009 and -2000000010; any other
            // event aimed at it still reaches the handler.
            if (event != -2000000009 || !suppressNext) { // EV_SHOWIMPL
                if (visible || (event != -2000000009 && event != -2000000010)) { // EV_SHOWIMPL, EV_HIDEIMPL
                    // The local data is replaced, so the handler and all children visited below
                    // get this widget as data.
                    if (event == -2000000007) data = this; //EV_CAPTURED
                    // Types 4 and 5 receive this widget, whereas types 0 to 3 receive dst, which
                    // is null when the event has no target.
                    switch (type) {

                        case 0:
                            capture = MenuScreen.onSplashEvent(dst, event, mode, data);
                            break;
                        case 1:
                            capture = MenuScreen.onMenuEvent(dst, event, mode, data);
                            break;
                        case 2:
                            capture = MenuScreen.onGameEvent(dst, event, mode, data);
                            break;
                        case 3:
                            capture = MenuScreen.onMessageEvent(dst, event, mode, data);
                            break;
                        case 4:
                            capture = MenuScreen.onWindowEvent(this, event, mode, data);
                            break;
                        case 5:
                            capture = MenuScreen.onPageEvent(this, event, mode);
                            break;
                        default:
                            capture = handleDefault();
                            break;
                    }
                }
            } else
                suppressNext = false;
            // The initialization event always counts as captured, whatever the handler returned,
            // so it is never forwarded to children.
            if (event == -2000000004) capture = true; // EV_CAPTUREINIT
        }

        // A hide aimed at this widget clears visible before this check, so its children are not
        // visited. A hidden widget also forwards nothing to its descendants.
        if (visible) {
            if (!capture) {
                // Stops at the first child that captures; the result goes back to the parent,
                // which then skips its own later children.
                for (Widget child=firstChild; child != null && !capture; child = child.nextSibling) {
                    capture = child.handleEvent(src, dst, event, mode, data);
                }
            }
        }

        return capture;
    }
    
    private static boolean handleDefault()
    {
        // Unknown types never capture, so their events flow on to the children.
        return false;
    }

    public final void addChild(Widget child)
    {
        // Appends at the end of the list, walking all existing siblings; the list order is the
        // order in which children receive events.
        if (firstChild == null) {
            firstChild = child;
        } else {
            Widget walker = firstChild;
            while (walker.nextSibling != null)
                walker = walker.nextSibling;
            walker.nextSibling = child;
        }
    }

    public final void clearChildren()
    {
        // Each child's sibling link is cut, so removed children keep no links to each other; their
        // own children are left in place.
        Widget child = firstChild, next;
        while (child != null) {
            next = child.nextSibling;
            child.nextSibling = null;
            child = next;
        }
        firstChild = null;
    }
}
