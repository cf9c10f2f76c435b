/*
 * Searches for the best alignment of a master pixel grid against a probe grid and reports whether
 * that alignment reaches the matcher's threshold. For each even-step shift (x rows, y columns) in
 * the matcher's search window, the overlapping parts of both grids are copied into arrays of equal
 * size and scored by FaceMatchForm.computeMatch. The highest score and its shift are kept. Elapsed
 * seconds since the matcher's start time are added to the result. A pass shows the phone list with
 * the score in its title; a failure shows the info form with advice and the master image.
 */
import java.util.Date;

import javax.microedition.lcdui.ImageItem;

final class MatchTask implements Runnable {

	private final FaceMatchForm matcher;
	private final int[][] masterPixels;
	private final int[][] probePixels;

	MatchTask(FaceMatchForm matcher, int[][] masterPixels, int[][] probePixels) {
		this.matcher=matcher;
		this.masterPixels=masterPixels;
		this.probePixels=probePixels;
	}

	public final void run() {
		// ===========   cross correlation  ========== //
		int rows=masterPixels.length;
		// The probe is indexed with the master's row and column counts, so it must be at least
		// that large; the column count is taken from the first row.
		int cols=masterPixels[0].length;
		// Because maxMatch starts at 0, a shift is kept only if it scores above 0; when none does,
		// the reported shift stays 0,0.
		int maxMatch=0, maxX=0, maxY=0;
		// try every shift of the two images and keep the best correlation
		for (int x=FaceMatchForm.getSearchXMin(matcher);x<=FaceMatchForm.getSearchXMax(matcher);x+=2) {
			for (int y=FaceMatchForm.getSearchYMin(matcher);y<=FaceMatchForm.getSearchYMax(matcher);y+=2) {
				// The overlap loses |x| rows and |y| columns; e.g. a grid of 160 rows and 120
				// columns with x=4, y=-6 gives 156 by 114.
				int[][] masterOverlap=new int[rows-Math.abs(x)][cols-Math.abs(y)];
				int[][] probeOverlap=new int[rows-Math.abs(x)][cols-Math.abs(y)];
				// A non-negative offset shifts the read within the master, and a negative one
				// shifts it within the probe, so every index stays inside the grids.
				if (x>=0&&y>=0) {		                		
	                		for (int ax=0;ax<rows-Math.abs(x);ax++) {
						for (int bx=0;bx<cols-Math.abs(y);bx++) {
							masterOverlap[ax][bx]=masterPixels[ax+x][bx+y];
							probeOverlap[ax][bx]=probePixels[ax][bx];
						}
					}
				}else if (x<0&&y<0) {
	                		for (int ax=0;ax<rows-Math.abs(x);ax++) {
						for (int bx=0;bx<cols-Math.abs(y);bx++) {
							masterOverlap[ax][bx]=masterPixels[ax][bx];
							// With x and y negative, ax-x and bx-y add |x| and |y|.
							probeOverlap[ax][bx]=probePixels[ax-x][bx-y];
						}
					}
				}else if (x>=0&&y<0) {
	                		for (int ax=0;ax<rows-Math.abs(x);ax++) {
						for (int bx=0;bx<cols-Math.abs(y);bx++) {
							masterOverlap[ax][bx]=masterPixels[ax+x][bx];
							probeOverlap[ax][bx]=probePixels[ax][bx-y];
						}
					}
				}else if (x<0&&y>=0) {
	                		for (int ax=0;ax<rows-Math.abs(x);ax++) {
						for (int bx=0;bx<cols-Math.abs(y);bx++) {
							masterOverlap[ax][bx]=masterPixels[ax][bx+y];
							probeOverlap[ax][bx]=probePixels[ax-x][bx];
						}
					}
				}
				int match=FaceMatchForm.computeMatch(matcher,masterOverlap,probeOverlap);
			       // The strict comparison keeps the first of several equal scores, in x-then-y
			       // order.
			       if (maxMatch<match) {
			       		maxMatch=match;
			       		maxX=x;
			       		maxY=y;
			       }
			}
		}
		FaceMatchForm.setEndTime(matcher,new Date());
		// The millisecond difference is cast to int before dividing by 1000, so the seconds are
		// truncated.
		int sec=(int)(FaceMatchForm.getEndTime(matcher).getTime()-FaceMatchForm.getStartTime(matcher).getTime())/1000;
		System.out.println("maxMatch = "+maxMatch+" maxX="+maxX+" maxY="+maxY+" sec="+sec);
		// A score equal to the threshold passes.
		if (maxMatch>=FaceMatchForm.getThreshold(matcher)) {
			FaceMatchForm.getPhoneList(matcher).setTitle("Match Passed:"+maxMatch+"% "+sec+"sec.");
			FaceMatchForm.refreshPhoneList(matcher);
			J2MEFaceMatchMidlet.display.setCurrent(FaceMatchForm.getPhoneList(matcher));
		}else {
			FaceMatchForm.getInfoForm(matcher).deleteAll();
			FaceMatchForm.getInfoForm(matcher).setTitle("Match Failed:"+maxMatch+"% "+sec+"sec.");
			FaceMatchForm.getInfoForm(matcher).append("When you take a snapshot, your face should be 120x160, rotate 90 degree if necessary. Remember the face should be straight front face filled with viewfinder the way as you take the master face. For your reference, following is the master face.\n");
			FaceMatchForm.getInfoForm(matcher).append(new ImageItem(null,FaceMatchForm.getMasterImage(matcher),ImageItem.LAYOUT_CENTER,null));
			J2MEFaceMatchMidlet.display.setCurrent(FaceMatchForm.getInfoForm(matcher));
		}
	}
   
}
