/**
 * Tree node for screens and states: its type picks which GameMenu handler gets its messages, and
 * it holds a visibility flag, a screen rectangle with alignment flags and a singly linked list of
 * children. dispatch handles a message locally when it is untargeted or aimed at this node, then
 * passes it to every child unless the node is hidden or the message was handled. A targeted
 * message thus walks down the subtree until it reaches its node. setLayout and relayout turn
 * alignment flags into absolute x, y, width and height through a shared two-slot result array.
 */
public final class Node {
    public int type;
    public int order;
    /**
     * Taken from a static counter that is never reset, so each node created gets a distinct id.
     */
    public Integer nodeId;
    public int x, y, width, height;
    public int alignFlags;
    private static int nextId = 0;
    private boolean visible;
    private boolean skipNext;
    private Node firstChild;
    private Node nextSibling;
    public Object[] args;
    /**
     * Scratch output of the layout helpers: result[0] is the position and result[1] the size, read
     * right after each call.
     */
    private int[] result;
    
    private static String[] stateNames = { "s-init", "s-shell", "s-play", "s-destroy", "v-form", "v-util" };

    public Node(int type) {
        order = 2000000000;
        result = new int[2];
        this.type = type;

        visible = true;
        firstChild = null;
        nextSibling = null;
        nodeId = new Integer(nextId++);
        
        // The constructor message is always reported handled, whatever the type's handler returns.
        dispatch(null, null, -2000000004, 0, this);
    }

    public final String toString() {
        return new StringBuffer().append("N:[").append(nodeId).append(":").append(stateNames[type]).append(":").append(order)
                .append("]").toString();
    }

    public final void reset() {
        x = 0;
        y = 0;
        width = GameMenu.screenWidth;
        height = GameMenu.screenHeight;
        alignFlags = 0;
        // Makes the next -2000000009 message skip the handler; it is still passed to children
        // while the node is visible.
        skipNext = true;
        visible = true;
    }

    /**
     * Flag bits, x axis then y axis: 16 and 32 center, 2 and 8 anchor at the far end, 256 and 512
     * stretch, 64 and 128 fill. Example: x=120, screen width 240, center and fill give width 240
     * and x 0.
     */
    public final void setLayout(int newX, int newY, int newWidth, int newHeight, int flags) {
        x = newX;
        y = newY;
        width = newWidth;
        height = newHeight;
        alignFlags = flags;
        layoutAxisSized(x, width, GameMenu.screenWidth, (alignFlags & 16) != 0, (alignFlags & 2) != 0, (alignFlags & 256) != 0,
                (alignFlags & 64) != 0);
        x = result[0];
        width = result[1];
        layoutAxisSized(y, height, GameMenu.screenHeight, (alignFlags & 32) != 0, (alignFlags & 8) != 0,
                (alignFlags & 512) != 0, (alignFlags & 128) != 0);
        y = result[0];
        height = result[1];
        // After the rectangle is resolved, the node sends itself a message so its handler can
        // react to the new layout.
        dispatch(this, this, -2000000013, 0, null);
    }

    public final void relayout(int screenW, int screenH) {
        layoutAxis(x, width, screenW, (alignFlags & 16) != 0, (alignFlags & 2) != 0, (alignFlags & 64) != 0);
        x = result[0];
        width = result[1];
        layoutAxis(y, height, screenH, (alignFlags & 32) != 0, (alignFlags & 8) != 0, (alignFlags & 128) != 0);
        y = result[0];
        height = result[1];
        // alignFlags is cleared, so a second relayout call leaves the rectangle unchanged.
        alignFlags = 0;
    }

    private void layoutAxisSized(int inPos, int inSize, int maxSize, boolean centerFlag, boolean endFlag, boolean stretchFlag,
            boolean fillFlag) {
        // With stretch or fill the size is derived from the position. Example: end flag, position
        // 200, stretch gives size 200 and then position 0, spanning 0 to 200.
        if (stretchFlag || fillFlag) {
            if (centerFlag)
                inSize = maxSize;
            else if (endFlag)
                inSize = inPos;
            else
                inSize = maxSize - inPos;
        }
        if (centerFlag)
            inPos -= inSize / 2;
        else if (endFlag)
            inPos -= inSize;
        result[0] = inPos;
        result[1] = inSize;
    }

    private void layoutAxis(int inPos, int inSize, int maxSize, boolean centerFlag, boolean endFlag, boolean fillFlag) {
        // Example: fill and center with size 240 on a 320-wide screen moves the position by
        // (240-320)/2 = -40 and sets the size to 320.
        if (fillFlag) {
            if (centerFlag)
                inPos += (inSize - maxSize) / 2;
            else if (endFlag)
                inPos = inSize - maxSize;
            inSize = maxSize;
        }
        result[0] = inPos;
        result[1] = inSize;
    }

    public final void setVisible(Node node, boolean showFlag) {
        dispatch(node, this, showFlag ? -2000000012 : -2000000011, 0, null);
    }

    public final boolean dispatch(Node sender, Node target, int msgType, int stateId, Object evtData) {
        boolean handled = false;
        // Visibility messages change the flag before the handler runs, so hiding a node also stops
        // forwarding to its children in this same call.
        if (target == null || target == this) {
            switch (msgType) {
            case -2000000012: 
                 visible = true;
                 break;
            case -2000000011: 
                 visible = false; 
                 break;
            case -2000000004:
                handled = true;
                break;
            default:
                break;
            }
            // In the skipNext case the handler is not called and handled stays false.
            if (msgType == -2000000009 && skipNext) {
                skipNext = false;
            } else if (!visible && (msgType == -2000000009 || msgType == -2000000010)) {
                handled = false;
            } else {
                // For this message the event data is replaced by this node, so the handler knows
                // which node raised it.
                if (msgType == -2000000007)
                    evtData = this;
                // Types 0 to 3 receive target, which is null for a broadcast; types 4 and 5
                // receive this node.
                switch (type) {
                case 0:
                    handled = GameMenu.handleStartupEvent(target, msgType, stateId, evtData);
                    break;
                case 1:
                    handled = GameMenu.handleMenuEvent(target, msgType, stateId, evtData);
                    break;
                case 2:
                    handled = GameMenu.handlePlayEvent(target, msgType, stateId, evtData);
                    break;
                case 3:
                    handled = GameMenu.handleExitEvent(target, msgType, stateId, evtData);
                    break;
                case 4:
                    handled = GameMenu.handleScreenEvent(this, msgType, stateId, evtData);
                    break;
                case 5:
                    handled = GameMenu.handleChoiceEvent(this, msgType, stateId);
                    break;
                default:
                    handled = defaultHandler();
                    break;
                }
            }
            if (msgType == -2000000004)
                handled = true;
        }
        // children are all notified; their results do not change the outcome
        if (visible && !handled) {
            for (Node child = firstChild; child != null; child = child.nextSibling) {
                child.dispatch(sender, target, msgType, stateId, evtData);
            }
        }

        return handled;
    }

    private static boolean defaultHandler() {
        return false;
    }

    /**
     * The new child goes at the end of the sibling list, found by walking the whole chain.
     */
    public final void addChild(Node newChild) {
        if (firstChild == null) {
            firstChild = newChild;
            return;
        }
        for (Node existingChild = firstChild; existingChild != null; existingChild = existingChild.nextSibling) {
            if (existingChild.nextSibling == null) {
                existingChild.nextSibling = newChild;
                return;
            }
        }
    }

    /**
     * Sibling links are cleared one by one so detached nodes no longer point to each other.
     */
    public final void removeChildren() {
        for (Node curChild = firstChild; curChild != null;) {
            Node nextChild = curChild.nextSibling;
            curChild.nextSibling = null;
            curChild = nextChild;
        }
        firstChild = null;
    }
}
