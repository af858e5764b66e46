/*
 * Follows the Instruction stored under tag_instruction on the tapped view; a missing tag, or one
 * of another type, is ignored.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.free.R;

class InstructionTagClickListener implements View.OnClickListener {

    InstructionTagClickListener(EditDiaryEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag is read from the tapped view itself, so one listener can serve several views.
        Object tag = v.getTag(R.id.tag_instruction);
        if (tag instanceof Instruction) {
            fragment.followInstruction((Instruction) tag);
        }
    }

    final EditDiaryEntryFragment fragment;
}
