/*
 * An AWT canvas that fills a green bar across value percent of its width, from the left edge.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

// Draws the recording level, 0 to 100, as a bar
class RecordingLevelIndicatorVimas extends Canvas
{
	private int value = 0;

	public void setIndicatorValue(int value) {
		// The value is clamped: -5 gives 0 and 150 gives 100.
		this.value = Math.max(0, Math.min(100, value));
		repaint();
	}

	public Dimension getPreferredSize() {
		return new Dimension(100, 12);
	}

	public void paint(Graphics g) {
		g.setColor(Color.green);
		// Multiplying before dividing keeps the integer math exact enough: width 100 and value 50
		// give a 50-pixel bar.
		g.fillRect(0, 0, getWidth() * value / 100, getHeight());
	}
}
