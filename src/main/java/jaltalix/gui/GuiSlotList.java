/*
 * Draws a vertically scrolling list of string-array entries inside a fixed rectangle and tracks
 * one selected entry. The owning screen passes mouse presses to mouseDown and mouseUp and button
 * events to actionPerformed, and calls drawScreen each frame. drawScreen turns a held press into a
 * header click, a content drag or a scroll-bar drag, clamps amountScrolled, and then paints the
 * background, header, visible slots, border, edge fades and scroll bar. mouseDown selects only
 * while initialClickY is -1, so a press must reach it before the next drawScreen call. Subclasses
 * can override the empty hooks for background, header, header clicks and post-draw painting.
 */
package jaltalix.gui;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.opengl.GL11;

public class GuiSlotList extends Gui
{
	private Minecraft mc;
	private GuiScreen parentScreen;
	private ArrayList<String[]> itemList = null;	
	private int selected = -1;
	/**
	 * Zero until the selected entry is double-clicked, then one until a different entry is
	 * single-clicked; nothing else sets it back to zero.
	 */
	public int doubleSelect = 0;
	private int width;
	private int height;
	int top;
	int bottom;
	int right;
	int left;
	protected final int slotHeight;
	private int scrollUpButtonID;
	private int scrollDownButtonID;
	protected int mouseX;
	protected int mouseY;


	/**
	 * The list is held by reference, so entries added or removed later change getSize and the next
	 * draw. For example, top 30 and height 100 give bottom 130.
	 */
	public GuiSlotList(GuiScreen parent, Minecraft mc, int width, int height, int left, int top, int slotHeight, ArrayList<String[]> itemList) {
		this.parentScreen = parent;
		this.mc = mc;
		this.width = width;
		this.height = height;
		this.top = top;
		this.bottom = top + height;
		this.slotHeight = slotHeight;
		this.left = left;
		this.right = left + width;

		if (this.itemList == null) { this.itemList = itemList; }
	}

	protected int getSize() {
		return this.itemList.size();
	}

	/**
	 * A single click on a different entry selects it and clears doubleSelect. A double click
	 * counts only on the entry already selected, and only the first one sets doubleSelect.
	 */
	protected void elementClicked(int el, boolean doubleClick) {
		if (!doubleClick && el != selected) {
			doubleSelect = 0;
			selected = el;
		}
		if (doubleClick && el == selected && doubleSelect == 0) {
			doubleSelect = 1;
		}
	}

	public void setSelect(int el) {
		selected = el;
	}

	protected boolean isSelected(int slot) {
		return selected == slot;
	}

	protected void drawBackground()
	{}

	/**
	 * Passes only the first string of the entry's array, 3 pixels right of the slot's x, to
	 * mc.field_71466_p.func_78261_a.
	 */
	protected void drawSlot(int slot, int x, int y, int slotInnerHeight) {
		mc.field_71466_p.func_78261_a(itemList.get(slot)[0], x + 3 , y, 16777215);
	}

	/**
	 * Returns null when nothing is selected; an index given to setSelect must be -1 or valid for
	 * the list, or the get throws.
	 */
	public String[] getSelect() {
		if (selected != -1) {
			return itemList.get(selected);
		} else {
			return null;
		}
	}

	/**
	 * initialClickY holds the drag state: -1 means no press is being handled, -2 means the current
	 * press is ignored until release, and any value of 0 or more is the mouse y of the last frame
	 * of an active drag.
	 */
	private boolean mouseClicked = false;
	private float initialClickY = -2.0F;

	private float scrollMultiplier;

	float amountScrolled;
	/**
	 * The last slot hit by mouseDown and the time of that hit, used to detect a double click on
	 * the same slot.
	 */
	private int selectedElement = -1;

	private long lastClicked;
	private boolean showSelectionBox = true;

	private boolean hasListHeader;

	private int headerPadding;

	public void setShowSelectionBox(boolean show) {
		showSelectionBox = show;
	}

	protected void setHasListHeader(boolean hasHeader, int headerHeight) {
		hasListHeader = hasHeader;
		headerPadding = headerHeight;

		if (!hasHeader) {
			headerPadding = 0;
		}
	}

	protected int getContentHeight() {
		return this.getSize() * this.slotHeight + this.headerPadding;
	}

	protected void drawListHeader(int x, int y, Tessellator tessellator)
	{}

	protected void clickedHeader(int x, int y)
	{}

	protected void postDrawScreen(int mX, int mY)
	{}

	/**
	 * Example: top 30, no header, no scroll and slotHeight 20 put mY 58 at relY 24, which is slot
	 * 1. The relY check is needed because integer division rounds toward zero, so relY -5 would
	 * otherwise map to slot 0.
	 */
	public int getSlotIndexFromScreenCoords(int mX, int mY) {
		int listLeft = this.left;
		int listRight = this.right;
		int relY = mY - top - this.headerPadding + (int)amountScrolled - 4;
		int slot = relY / this.slotHeight;
		return mX >= listLeft && mX <= listRight && slot >= 0 && relY >= 0 && slot < this.getSize() ? slot : -1;
	}

	public void registerScrollButtons(int upButtonId, int downButtonId) {
		scrollUpButtonID = upButtonId;
		scrollDownButtonID = downButtonId;
	}

	/**
	 * When the content is shorter than the view, maxScroll is negative and is halved, and the
	 * second clamp then leaves a negative scroll that centres the list. For example, content 60 in
	 * a view of 80 gives -20, then -10, so the slots start 10 pixels lower.
	 */
	private void bindAmountScrolled() {
		int maxScroll = this.getMaxScroll();

		if (maxScroll < 0) {
			maxScroll /= 2;
		}

		if (amountScrolled < 0.0F) {
			amountScrolled = 0.0F;
		}

		if (amountScrolled > maxScroll) {
			amountScrolled = maxScroll;
		}
	}

	public int getMaxScroll() {
		return this.getContentHeight() - (bottom - top - 4);
	}

	/**
	 * Setting initialClickY to -2 drops any drag in progress, so the next frame does not add mouse
	 * movement on top of this jump.
	 */
	public void scrollBy(int amount) {
		amountScrolled += amount;
		this.bindAmountScrolled();
		this.initialClickY = -2.0F;
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(GuiButton button) {
		if (button.field_146124_l) {
			if (button.field_146127_k == this.scrollUpButtonID) {
				amountScrolled -= slotHeight * 2 / 3;
				this.initialClickY = -2.0F;
				this.bindAmountScrolled();
			} else if (button.field_146127_k == this.scrollDownButtonID) {
				amountScrolled += slotHeight * 2 / 3;
				this.initialClickY = -2.0F;
				this.bindAmountScrolled();
			}
		}
	}

	/**
	 * Button 2 clears the selection. Button 1 records the press for drawScreen and, if no press is
	 * already being handled, selects the slot under the cursor using the same mapping as
	 * getSlotIndexFromScreenCoords.
	 */
	public void mouseDown(int mX, int mY, int button) {
		if (button == 2) {
			selected = -1;
		}
		else if (button == 1) {
			this.mouseX = mX;
			this.mouseY = mY;
			this.mouseClicked = true;

			if (this.initialClickY == -1.0F && mX >= left && mY >= top && mY <= bottom) {
				int listLeft = this.left;
				int listRight = this.right;
				int relY = mY - top - this.headerPadding + (int)amountScrolled - 4;
				int slot = relY / this.slotHeight;

				if (mX >= listLeft && mX <= listRight && slot >= 0 && relY >= 0 && slot < this.getSize()) {
					// A repeat hit on the last slot less than 250 units of
					// Minecraft.func_71386_F() later counts as a double click.
					boolean doubleClick = slot == this.selectedElement && Minecraft.func_71386_F() - this.lastClicked < 250L;
					this.elementClicked(slot, doubleClick);
					this.selectedElement = slot;
					this.lastClicked = Minecraft.func_71386_F();
				}
			}
		}
	}

	public void mouseUp(int mX, int mY, int button) {
		if (button == 1) {
			this.mouseClicked = false;
		}
	}

	@SuppressWarnings("unchecked")
	public void drawScreen(int mX, int mY, float partialTicks, int bdrColour) {
		int size = this.getSize();
		int scrollBarLeft = this.getScrollBarX();
		int scrollBarRight = scrollBarLeft + 6;

		if (this.mouseClicked) {
			if (this.initialClickY == -1.0F) {
				boolean startDrag = true;

				if (mX >= this.left && mY >= top && mY <= bottom) {
					int listLeft = this.left;
					int listRight = this.right;
					int relY = mY - top - this.headerPadding + (int)amountScrolled - 4;
					int slot = relY / this.slotHeight;

					// a click above the first slot goes to the header
					if ((mX < listLeft || mX > listRight || slot < 0 || relY < 0 || slot >= size) && mX >= listLeft && mX <= listRight && relY < 0) {
						this.clickedHeader(mX - listLeft, mY - top + (int)amountScrolled - 4);
						startDrag = false;
					}

					if (mX >= scrollBarLeft && mX <= scrollBarRight) {
						this.scrollMultiplier = -1.0F;
						int maxScroll = this.getMaxScroll();

						if (maxScroll < 1) {
							maxScroll = 1;
						}

						int barHeight = (int)((float)((bottom - top) * (bottom - top)) / (float)this.getContentHeight());

						if (barHeight < 32) {
							barHeight = 32;
						}

						if (barHeight > bottom - top - 8) {
							barHeight = bottom - top - 8;
						}

						// Dividing by the free track over maxScroll makes a bar drag move the
						// content by content-per-track pixels. For example, view 100 and content
						// 200 give maxScroll 104, thumb 50 and multiplier -2.08.
						this.scrollMultiplier /= (float)(bottom - top - barHeight) / (float)maxScroll;
					} else {
						this.scrollMultiplier = 1.0F;
					}

					if (startDrag) {
						this.initialClickY = mY;
					} else {
						this.initialClickY = -2.0F;
					}
				} else {
					this.initialClickY = -2.0F;
				}
			} else if (this.initialClickY >= 0.0F) {
				// Later frames of the drag move the scroll by the mouse delta times the
				// multiplier, so dragging the content down scrolls up and dragging the bar down
				// scrolls down.
				this.amountScrolled -= (mY - this.initialClickY) * this.scrollMultiplier;
				this.initialClickY = mY;
			}
		} else {
			// This resets to -1 only while no press is held, which re-arms both dragging and the
			// selection in mouseDown.
			this.initialClickY = -1.0F;
		}

		this.bindAmountScrolled();
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glDisable(GL11.GL_FOG);
		Tessellator tessellator = Tessellator.field_78398_a;
		this.drawContainerBackground(tessellator);

		int slotX = left;
		int listTop = top + 4 - (int)amountScrolled;
		if(hasListHeader)
		{
			this.drawListHeader(slotX, listTop, tessellator);
		}

		for(int index = 0; index < size; ++index)
		{
			int slotTop = listTop + index * slotHeight + headerPadding;
			int slotInnerHeight = slotHeight - 4;

			// Only slots lying wholly between top and bottom are drawn; partly visible slots are
			// skipped.
			if (slotTop <= bottom && slotTop + slotInnerHeight >= top && slotTop + slotInnerHeight <= bottom && slotTop >= top)
			{
				if (this.showSelectionBox && this.isSelected(index))
				{
					int boxLeft = left;
					int boxRight = right;
					GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
					GL11.glDisable(GL11.GL_TEXTURE_2D);
					GL11.glBegin(GL11.GL_QUADS);
					// The outer quad is drawn first, then the inner quad inset by one pixel on
					// each side, which leaves a one-pixel frame around the slot.
					glColor(8421504);
					addVertexWithUV(boxLeft, slotTop + slotInnerHeight + 2, 0.0D, 0.0D, 1.0D);
					addVertexWithUV(boxRight, slotTop + slotInnerHeight + 2, 0.0D, 1.0D, 1.0D);
					addVertexWithUV(boxRight, slotTop - 2, 0.0D, 1.0D, 0.0D);
					addVertexWithUV(boxLeft, slotTop - 2, 0.0D, 0.0D, 0.0D);
					glColor(0);
					addVertexWithUV(boxLeft + 1, slotTop + slotInnerHeight + 1, 0.0D, 0.0D, 1.0D);
					addVertexWithUV(boxRight - 1, slotTop + slotInnerHeight + 1, 0.0D, 1.0D, 1.0D);
					addVertexWithUV(boxRight - 1, slotTop - 1, 0.0D, 1.0D, 0.0D);
					addVertexWithUV(boxLeft + 1, slotTop - 1, 0.0D, 0.0D, 0.0D);
					GL11.glEnd();
					GL11.glEnable(GL11.GL_TEXTURE_2D);
				}
				this.drawSlot(index, slotX, slotTop, slotInnerHeight);
			}
		}
		
		this.func_73734_a(left - 1, top - 1, left, bottom + 1, bdrColour);
		this.func_73734_a(right, top - 1, right + 7, bottom + 1, bdrColour);
		this.func_73734_a(left - 1, top - 1, right + 7, top, bdrColour);
		this.func_73734_a(left - 1, bottom, right + 7, bottom + 1, bdrColour);
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		byte fadeHeight = 4;
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glDisable(GL11.GL_ALPHA_TEST);
		GL11.glShadeModel(GL11.GL_SMOOTH);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_QUADS);
		// The colour is transparent at the inner edge and opaque at the list edge, so with smooth
		// shading the content fades out over fadeHeight pixels at the top and bottom.
		GL11.glColor4f(0F, 0F, 0F, 0F);
		addVertexWithUV(left, top + fadeHeight, 0.0D, 0.0D, 1.0D);
		addVertexWithUV(right, top + fadeHeight, 0.0D, 1.0D, 1.0D);
		glColor(0);
		addVertexWithUV(right, top, 0.0D, 1.0D, 0.0D);
		addVertexWithUV(left, top, 0.0D, 0.0D, 0.0D);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_QUADS);
		glColor(0);
		addVertexWithUV(left, bottom, 0.0D, 0.0D, 1.0D);
		addVertexWithUV(right, bottom, 0.0D, 1.0D, 1.0D);
		GL11.glColor4f(0F, 0F, 0F, 0F);
		addVertexWithUV(right, bottom - fadeHeight, 0.0D, 1.0D, 0.0D);
		addVertexWithUV(left, bottom - fadeHeight, 0.0D, 0.0D, 0.0D);
		GL11.glEnd();
		int maxScroll = this.getMaxScroll();

		if (maxScroll > 0)
		{
			// Example: view 100, content 200 and amountScrolled 52 give a thumb of 50 and barTop
			// of top + 52*50/104 = top + 25.
			int barHeight = (bottom - top) * (bottom - top) / this.getContentHeight();

			if (barHeight < 32)
			{
				barHeight = 32;
			}

			if (barHeight > bottom - top - 8)
			{
				barHeight = bottom - top - 8;
			}

			int barTop = (int)amountScrolled * (bottom - top - barHeight) / maxScroll + top;

			if (barTop < top)
			{
				barTop = top;
			}

			GL11.glBegin(GL11.GL_QUADS);
			glColor(0);
			addVertexWithUV(scrollBarLeft, bottom, 0.0D, 0.0D, 1.0D);
			addVertexWithUV(scrollBarRight, bottom, 0.0D, 1.0D, 1.0D);
			addVertexWithUV(scrollBarRight, top, 0.0D, 1.0D, 0.0D);
			addVertexWithUV(scrollBarLeft, top, 0.0D, 0.0D, 0.0D);
			GL11.glEnd();
			GL11.glBegin(GL11.GL_QUADS);
			glColor(8421504);
			addVertexWithUV(scrollBarLeft, barTop + barHeight, 0.0D, 0.0D, 1.0D);
			addVertexWithUV(scrollBarRight, barTop + barHeight, 0.0D, 1.0D, 1.0D);
			addVertexWithUV(scrollBarRight, barTop, 0.0D, 1.0D, 0.0D);
			addVertexWithUV(scrollBarLeft, barTop, 0.0D, 0.0D, 0.0D);
			GL11.glEnd();
			GL11.glBegin(GL11.GL_QUADS);
			glColor(12632256);
			addVertexWithUV(scrollBarLeft, barTop + barHeight - 1, 0.0D, 0.0D, 1.0D);
			addVertexWithUV(scrollBarRight - 1, barTop + barHeight - 1, 0.0D, 1.0D, 1.0D);
			addVertexWithUV(scrollBarRight - 1, barTop, 0.0D, 1.0D, 0.0D);
			addVertexWithUV(scrollBarLeft, barTop, 0.0D, 0.0D, 0.0D);
			GL11.glEnd();
		}

		this.postDrawScreen(mX, mY);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glShadeModel(GL11.GL_FLAT);
		GL11.glEnable(GL11.GL_ALPHA_TEST);
		GL11.glDisable(GL11.GL_BLEND);
	}

	private void glColor(int colour) {
		int red = (colour >> 16 & 255);
		int green = (colour >> 8 & 255);
		int blue = (colour & 255);

		GL11.glColor4f((float)red/255F, (float)green/255F, (float)blue/255F, 255F);
	}

	private void addVertexWithUV(double x, double y, double z, double u, double v)
	{
		GL11.glTexCoord2d(u, v);
		GL11.glVertex3d(x, y, z);
	}

	protected int getScrollBarX() {
		return right;
	}
	
    private void drawContainerBackground(Tessellator tessellator)
    {
        int colour = 1610612736;
        int rectLeft = this.left;
        int rectRight = this.right;
        int rectTop = this.top;
        int rectBottom = this.bottom;

        Gui.func_73734_a(rectLeft, rectTop, rectRight, rectBottom, colour);
    }
}
