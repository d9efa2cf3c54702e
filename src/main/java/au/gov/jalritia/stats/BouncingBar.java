/*
 * Panel that animates an indeterminate-progress bar. A Swing Timer bumps a frame counter and
 * repaints, and paintComponent turns the counter into positions for two half-transparent gradient
 * images moving in opposite directions. paintComponent also resets the counter once the
 * right-to-left image reaches the left edge, which starts the next cycle. While the timer is
 * stopped, the panel paints one opaque solid bar in the first colour instead.
 */
package au.gov.jalritia.stats;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;

import javax.swing.JPanel;
import javax.swing.Timer;

public class BouncingBar extends JPanel {

    private final Image myImageLeftToRight;
    private final Image myImageRightToLeft;
    private final Image completeImage;

    private final Timer myTimer;
    private final int myFramePeriod;
    private final int myPixelsMovedPerFrame;

    /**
     * Creates the instance.
     */
    public BouncingBar(int width, int height, int imageWidth, Color color1, Color color2, int framePeriod, int pixelsMovedPerFrame) {
        super(null);
        setBackground(Color.white);
        Dimension size = new Dimension(width, height);
        setPreferredSize(size);
        // The preferred size is the requested width and height. The maximum widens to 2000, so
        // layouts can stretch the panel horizontally but not vertically.
        size.width = 2000;
        setMaximumSize(size);

        myFramePeriod = framePeriod;
        myPixelsMovedPerFrame = pixelsMovedPerFrame;

        myImageLeftToRight = makeHorizontalVingette(imageWidth, height, color1, color2, 127);
        myImageRightToLeft = makeHorizontalVingette(imageWidth, height, color2, color1, 127);
        // This image is built at the constructor's width, so after a resize the finished bar does
        // not follow the panel width.
        completeImage = makeHorizontalVingette(width, height, color1, color1, 255);

        myTimer = new Timer(myFramePeriod, getAnimationActionListener());
        startAnimation();
    }

    public void startAnimation() {
        myTimer.start();
    }

    public void stopAnimation() {
        myTimer.stop();
        repaint();
    }

    public boolean isRunning() {
        return myTimer.isRunning();
    }

    private ActionListener getAnimationActionListener() {
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                myFrame++;
                repaint();
            }
        };
        return al;
    }
    private int myFrame = 0;

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (myTimer.isRunning()) {
            int compWidth = getWidth();
            int imageWidth = myImageLeftToRight.getWidth(this);
            int imageHeight = myImageLeftToRight.getHeight(this);
            int frameAtWhichToStartDrawingRightToLeftImage = -1;
            if (imageWidth > 0 && imageHeight > 0) {
                // This is the frame at which the right-to-left image re-enters from the right
                // edge. Example with a panel width of 200, 5 pixels per frame and 60-pixel images:
                // it is 40, and the left-to-right image starts at x = -60, is drawn while x < 170,
                // and sits at 140 at frame 40.
                frameAtWhichToStartDrawingRightToLeftImage = compWidth / myPixelsMovedPerFrame;
                int x = -imageWidth + (myFrame * myPixelsMovedPerFrame);
                if (x < compWidth - (imageWidth / 2))
                    g.drawImage(myImageLeftToRight, x, 0, this);
            }
            imageWidth = myImageRightToLeft.getWidth(this);
            imageHeight = myImageRightToLeft.getHeight(this);
            if (imageWidth > 0 && imageHeight > 0 && frameAtWhichToStartDrawingRightToLeftImage != -1) {
                if (myFrame < frameAtWhichToStartDrawingRightToLeftImage) {
                    // Before that frame the image slides left from x = 0 and is drawn until half
                    // of it has left the panel.
                    int x = -(myFrame * myPixelsMovedPerFrame);
                    if (x > -imageWidth / 2)
                        g.drawImage(myImageRightToLeft, x, 0, this);
                } else {
                    // From frame 40 in the example, x goes 200, 195 and so on, reaching 0 at frame
                    // 80. There the counter is set to -1, so the next tick restarts at frame 0.
                    int x = (compWidth - ((myFrame - frameAtWhichToStartDrawingRightToLeftImage) * myPixelsMovedPerFrame));
                    if (x > -imageWidth / 2)
                        g.drawImage(myImageRightToLeft, x, 0, this);
                    if (x <= 0)
                        myFrame = -1;
                }
            }
        } else
            g.drawImage(completeImage, 0, 0, this);
    }

    private Image makeHorizontalVingette(int w, int h, Color left, Color right, int alpha) {
        int leftRed = left.getRed();
        int leftGreen = left.getGreen();
        int leftBlue = left.getBlue();
        int rightRed = right.getRed();
        int rightGreen = right.getGreen();
        int rightBlue = right.getBlue();
        int[] pix = new int[w * h];
        int divisor = (w - 1);
        for (int x = 0; x < w; ++x) {
            int leftFactor = (divisor - x);
            int rightFactor = x;
            // Each column blends linearly from the left to the right colour: with width 5 (divisor
            // 4), red going from 255 to 0 gives 255*2/4 = 127 at x = 2.
            int red = ((leftRed * leftFactor) + (rightRed * rightFactor)) / divisor;
            int green = ((leftGreen * leftFactor) + (rightGreen * rightFactor)) / divisor;
            int blue = ((leftBlue * leftFactor) + (rightBlue * rightFactor)) / divisor;
            pix[x] = (alpha << 24) | (red << 16) | (green << 8) | blue;
        }
        // Only the first row is computed and each later row is a copy, so the gradient is purely
        // horizontal.
        for (int y = 1; y < h; ++y)
            System.arraycopy(pix, 0, pix, y * w, w);
        // MemoryImageSource without a colour model reads the ints as ARGB, with alpha in the top
        // byte.
        return createImage(new MemoryImageSource(w, h, pix, 0, w));
    }
}
