package uk.co.zalnovik.fireballUI;

/**
 * One square of a GridBaseView grid. It keeps its layout estate, its place and size on screen, and
 * the resource IDs of the images drawn on it: the ground (base), the piece cell on top of it (the
 * floater), the highlight over the floater and an extra overlay such as a number. An image ID of 0
 * means nothing is drawn.
 */
public class GridSquareBase {
	
	public short id;
	
	//layout units given to defineGrid, the sizes are worked out from these
	public short estateX;
	public short estateY;
	
	//place and size on screen, in pixels
	public short posX;
	public short posY;
	public short sizeX;
	public short sizeY;
	
	public int baseImageID;
	public int floaterImageID;
	public int highlightImageID;
	public int extraImageID;
	
	/**
	 * The piece this square's floater belongs to. 0 means the square holds no piece.
	 */
	public short floaterTypeID;
	
	/**
	 * The floater's offset from its place during a drag or an animation, in screen pixels. The
	 * highlight and extra image move with it.
	 */
	public int floaterShiftX;
	public int floaterShiftY;
	
	public int floaterAlpha = 255;
	
	/**
	 * Marks the squares that follow the drag or animation shift.
	 */
	public boolean beingAnimated;
	
	public GridSquareBase(short aID, short aEstateX, short aEstateY)
	{
		id = aID;
		estateX = aEstateX;
		estateY = aEstateY;
	}
	
	/**
	 * Clears what a board refresh loads again: the floater and its piece, the highlight, the
	 * extra image and the shift. The base image, estate, place, size, alpha and the animation
	 * mark stay.
	 */
	public void clearGridSquare_Temporary()
	{
		floaterImageID = 0;
		floaterTypeID = 0;
		highlightImageID = 0;
		extraImageID = 0;
		floaterShiftX = 0;
		floaterShiftY = 0;
	}
}
